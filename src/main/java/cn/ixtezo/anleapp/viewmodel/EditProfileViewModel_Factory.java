/*
 * Creates EditProfileViewModel instances for Dagger from providers of AuthRepository and
 * TokenManager. The constructor only stores the providers. Values are fetched in get(), once per
 * call, and passed to newInstance, which also lets callers build the view model from objects they
 * already hold.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public EditProfileViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // Each call queries both providers again, so whether the objects are shared depends on their
    // bindings.
    return newInstance(authRepositoryProvider.get(), tokenManagerProvider.get());
  }

  public static EditProfileViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new EditProfileViewModel_Factory(authRepositoryProvider, tokenManagerProvider);
  }

  public static EditProfileViewModel newInstance(AuthRepository authRepository,
      TokenManager tokenManager) {
    return new EditProfileViewModel(authRepository, tokenManager);
  }
}
