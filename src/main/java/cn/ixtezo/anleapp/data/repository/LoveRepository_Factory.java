/*
 * Creates LoveRepository objects from a LoveApi obtained from the stored provider. get() delegates
 * to newInstance, which can also be called directly with an existing LoveApi.
 */
package cn.ixtezo.anleapp.data.repository;

import cn.ixtezo.anleapp.data.api.LoveApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoveRepository_Factory implements Factory<LoveRepository> {
  private final Provider<LoveApi> loveApiProvider;

  public LoveRepository_Factory(Provider<LoveApi> loveApiProvider) {
    this.loveApiProvider = loveApiProvider;
  }

  @Override
  public LoveRepository get() {
    // Nothing is cached here, so a new repository is constructed on every call.
    return newInstance(loveApiProvider.get());
  }

  public static LoveRepository_Factory create(Provider<LoveApi> loveApiProvider) {
    return new LoveRepository_Factory(loveApiProvider);
  }

  public static LoveRepository newInstance(LoveApi loveApi) {
    return new LoveRepository(loveApi);
  }
}
