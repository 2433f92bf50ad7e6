/*
 * Turns a Retrofit instance into a LoveApi by calling NetworkModule.INSTANCE.provideLoveApi with
 * the Retrofit taken from the stored provider. get() and the static provideLoveApi follow the same
 * path.
 */
package cn.ixtezo.anleapp.di;

import cn.ixtezo.anleapp.data.api.LoveApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideLoveApiFactory implements Factory<LoveApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideLoveApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoveApi get() {
    return provideLoveApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideLoveApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideLoveApiFactory(retrofitProvider);
  }

  public static LoveApi provideLoveApi(Retrofit retrofit) {
    // If the module method returns null, this line throws a NullPointerException instead of
    // passing the null on as a LoveApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideLoveApi(retrofit));
  }
}
