/*
 * Registers AllMusicViewModel with Hilt in two parts. BindsModule adds it to a map of ViewModel
 * bindings under its fully qualified class name, and KeyModule adds that same name to a set of
 * strings.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AllMusicViewModel_HiltModules {
  private AllMusicViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.AllMusicViewModel")
    public abstract ViewModel binds(AllMusicViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must match the StringKey on binds exactly, or the set entry and the map entry
      // would name different keys.
      return "cn.ixtezo.anleapp.viewmodel.AllMusicViewModel";
    }
  }
}
