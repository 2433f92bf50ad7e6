/*
 * Builds CollectionViewModel objects from a LoveRepository and a TokenManager, each held behind
 * its own provider. get() resolves the repository first and then the token manager, and passes
 * both to newInstance. The static create() builds the factory from the same two providers.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.LoveRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CollectionViewModel_Factory implements Factory<CollectionViewModel> {
  private final Provider<LoveRepository> loveRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public CollectionViewModel_Factory(Provider<LoveRepository> loveRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.loveRepositoryProvider = loveRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public CollectionViewModel get() {
    // A fresh view model is produced on every call. This factory holds only the providers, so it
    // keeps no view model between calls.
    return newInstance(loveRepositoryProvider.get(), tokenManagerProvider.get());
  }

  public static CollectionViewModel_Factory create(
      Provider<LoveRepository> loveRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new CollectionViewModel_Factory(loveRepositoryProvider, tokenManagerProvider);
  }

  public static CollectionViewModel newInstance(LoveRepository loveRepository,
      TokenManager tokenManager) {
    return new CollectionViewModel(loveRepository, tokenManager);
  }
}
