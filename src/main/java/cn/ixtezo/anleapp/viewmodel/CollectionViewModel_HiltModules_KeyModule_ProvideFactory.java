/*
 * Returns the CollectionViewModel key string by delegating to KeyModule.provide(). Because the
 * factory has no fields, create() hands out one shared instance.
 */
package cn.ixtezo.anleapp.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CollectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static CollectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(CollectionViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    /**
     * The instance is built when the holder class is first initialized, which happens on the first
     * call to create(). The JVM runs that initialization only once, even under concurrent calls.
     */
    private static final CollectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CollectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
