/*
 * Adds HomeViewModel to Dagger multibindings: BindsModule places it in the ViewModel map under its
 * fully qualified class name, and KeyModule contributes the same name to a set of Strings.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HomeViewModel_HiltModules {
  private HomeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.HomeViewModel")
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the StringKey on binds above.
      return "cn.ixtezo.anleapp.viewmodel.HomeViewModel";
    }
  }
}
