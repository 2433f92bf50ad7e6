/*
 * Registers CollectionViewModel with Hilt. BindsModule adds it to the ViewModel map under its
 * fully qualified class name, and KeyModule contributes the same name to a set of strings.
 */
package cn.ixtezo.anleapp.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class CollectionViewModel_HiltModules {
  private CollectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("cn.ixtezo.anleapp.viewmodel.CollectionViewModel")
    public abstract ViewModel binds(CollectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This value matches the StringKey on binds, which keeps the map entry and the set entry
      // aligned.
      return "cn.ixtezo.anleapp.viewmodel.CollectionViewModel";
    }
  }
}
