/*
 * Registers ChangePasswordViewModel for Hilt. BindsModule maps the view model, as a ViewModel,
 * under its fully qualified class name, and KeyModule adds that same name to a set of string keys.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ChangePasswordViewModel_HiltModules {
  private ChangePasswordViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.ChangePasswordViewModel")
    public abstract ViewModel binds(ChangePasswordViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This must stay equal to the StringKey used on binds; otherwise the key set would name an
      // entry that is not in the ViewModel map.
      return "cn.ixtezo.anleapp.viewmodel.ChangePasswordViewModel";
    }
  }
}
