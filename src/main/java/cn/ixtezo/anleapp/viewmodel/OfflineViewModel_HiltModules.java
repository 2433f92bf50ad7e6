/*
 * Hooks OfflineViewModel into two Dagger multibindings: BindsModule binds it as a ViewModel map
 * entry keyed by its class name, while KeyModule's provide() adds that name to a String set.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class OfflineViewModel_HiltModules {
  private OfflineViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.OfflineViewModel")
    public abstract ViewModel binds(OfflineViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the StringKey on binds.
      return "cn.ixtezo.anleapp.viewmodel.OfflineViewModel";
    }
  }
}
