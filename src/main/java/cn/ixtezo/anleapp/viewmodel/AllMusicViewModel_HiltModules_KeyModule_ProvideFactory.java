/*
 * Supplies the AllMusicViewModel key string by calling KeyModule.provide(). The factory holds no
 * state, so create() always returns one shared instance.
 */
package cn.ixtezo.anleapp.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AllMusicViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AllMusicViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AllMusicViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized only when create() first reads INSTANCE, so the shared factory
   * is built lazily and exactly once, even when calls arrive concurrently.
   */
  private static final class InstanceHolder {
    private static final AllMusicViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AllMusicViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
