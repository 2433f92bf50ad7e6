/*
 * Produces the MusicApi binding by taking a Retrofit from the stored provider and passing it to
 * NetworkModule.INSTANCE.provideMusicApi. Callers can use get() or call the static provideMusicApi
 * directly.
 */
package cn.ixtezo.anleapp.di;

import cn.ixtezo.anleapp.data.api.MusicApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMusicApiFactory implements Factory<MusicApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideMusicApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MusicApi get() {
    return provideMusicApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideMusicApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideMusicApiFactory(retrofitProvider);
  }

  public static MusicApi provideMusicApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException on a null result, so dependants never
    // receive a null MusicApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMusicApi(retrofit));
  }
}
