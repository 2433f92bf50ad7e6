/*
 * Constructs ChangePasswordViewModel from an AuthRepository and a TokenManager, each taken from a
 * provider stored when the factory is created. get() resolves both, repository first, and passes
 * them to newInstance. The static create() is the way to build the factory from those two
 * providers.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChangePasswordViewModel_Factory implements Factory<ChangePasswordViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public ChangePasswordViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public ChangePasswordViewModel get() {
    // Each call creates a new view model. Whether the repository and token manager it receives are
    // shared depends on how their providers are scoped.
    return newInstance(authRepositoryProvider.get(), tokenManagerProvider.get());
  }

  public static ChangePasswordViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new ChangePasswordViewModel_Factory(authRepositoryProvider, tokenManagerProvider);
  }

  public static ChangePasswordViewModel newInstance(AuthRepository authRepository,
      TokenManager tokenManager) {
    return new ChangePasswordViewModel(authRepository, tokenManager);
  }
}
