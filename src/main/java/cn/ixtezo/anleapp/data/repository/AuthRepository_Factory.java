/*
 * Builds AuthRepository objects for Dagger from an AuthApi, a UserApi and a TokenManager, each
 * held behind its own provider. get() resolves the three providers in that order and hands the
 * values to newInstance, which calls the repository constructor directly. The static create()
 * builds the factory from the same three providers.
 */
package cn.ixtezo.anleapp.data.repository;

import cn.ixtezo.anleapp.data.api.AuthApi;
import cn.ixtezo.anleapp.data.api.UserApi;
import cn.ixtezo.anleapp.data.local.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<UserApi> userApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public AuthRepository_Factory(Provider<AuthApi> authApiProvider,
      Provider<UserApi> userApiProvider, Provider<TokenManager> tokenManagerProvider) {
    this.authApiProvider = authApiProvider;
    this.userApiProvider = userApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public AuthRepository get() {
    // Each call asks every provider again and constructs a new repository, so any sharing of
    // instances comes from how the providers are scoped, not from this factory.
    return newInstance(authApiProvider.get(), userApiProvider.get(), tokenManagerProvider.get());
  }

  public static AuthRepository_Factory create(Provider<AuthApi> authApiProvider,
      Provider<UserApi> userApiProvider, Provider<TokenManager> tokenManagerProvider) {
    return new AuthRepository_Factory(authApiProvider, userApiProvider, tokenManagerProvider);
  }

  public static AuthRepository newInstance(AuthApi authApi, UserApi userApi,
      TokenManager tokenManager) {
    return new AuthRepository(authApi, userApi, tokenManager);
  }
}
