/*
 * Registers CookieSettingsViewModel for Hilt. BindsModule places the view model into the ViewModel
 * map keyed by its fully qualified class name, and KeyModule adds that same name to a set of
 * strings.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CookieSettingsViewModel_HiltModules {
  private CookieSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.CookieSettingsViewModel")
    public abstract ViewModel binds(CookieSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string is kept equal to the StringKey on binds so the set entry refers to the view
      // model that is actually bound in the map.
      return "cn.ixtezo.anleapp.viewmodel.CookieSettingsViewModel";
    }
  }
}
