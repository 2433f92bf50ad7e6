/*
 * Registers PlaylistViewModel twice for Dagger: as a ViewModel map entry under its class name via
 * BindsModule, and as that class name in a String set via KeyModule.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PlaylistViewModel_HiltModules {
  private PlaylistViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.PlaylistViewModel")
    public abstract ViewModel binds(PlaylistViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must stay identical to the StringKey on binds.
      return "cn.ixtezo.anleapp.viewmodel.PlaylistViewModel";
    }
  }
}
