/*
 * Dagger Factory for the String key of OfflineViewModel_HiltModules.KeyModule; get() delegates to
 * static provide(), which rejects a null result through checkNotNullFromProvides.
 */
package cn.ixtezo.anleapp.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OfflineViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static OfflineViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the one instance that InstanceHolder creates when first loaded.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(OfflineViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final OfflineViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OfflineViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
