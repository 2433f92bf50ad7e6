/*
 * Wraps the String key from CookieSettingsViewModel_HiltModules.KeyModule as a Dagger Factory;
 * get() and static provide() both pass it through checkNotNullFromProvides, which throws on null.
 */
package cn.ixtezo.anleapp.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CookieSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CookieSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The single instance is created when the first create() call loads InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(CookieSettingsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final CookieSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CookieSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
