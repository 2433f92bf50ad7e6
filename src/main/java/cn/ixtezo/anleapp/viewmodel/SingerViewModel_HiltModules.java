/*
 * Makes SingerViewModel available through Dagger multibindings: BindsModule adds it to the
 * ViewModel map under its class name, and KeyModule puts the same name into a String set.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SingerViewModel_HiltModules {
  private SingerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.SingerViewModel")
    public abstract ViewModel binds(SingerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Identical to the StringKey used by binds.
      return "cn.ixtezo.anleapp.viewmodel.SingerViewModel";
    }
  }
}
