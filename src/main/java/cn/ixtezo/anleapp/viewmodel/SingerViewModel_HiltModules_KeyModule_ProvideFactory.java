/*
 * Turns the String key of SingerViewModel_HiltModules.KeyModule into a Dagger Factory; get() calls
 * static provide(), which returns the module value or throws if it is null.
 */
package cn.ixtezo.anleapp.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SingerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Always the same instance, held by InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SingerViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SingerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SingerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
