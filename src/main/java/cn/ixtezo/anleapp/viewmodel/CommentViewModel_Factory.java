/*
 * Constructs CommentViewModel from a CommentRepository and a TokenManager, each taken from a
 * provider stored at construction. get() resolves both, repository first, and forwards them to
 * newInstance. The static create() is the way to build the factory from those providers.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.CommentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CommentViewModel_Factory implements Factory<CommentViewModel> {
  private final Provider<CommentRepository> commentRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public CommentViewModel_Factory(Provider<CommentRepository> commentRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.commentRepositoryProvider = commentRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public CommentViewModel get() {
    // Both providers are consulted on every call and a new view model is created each time, so
    // this factory holds no view model between calls.
    return newInstance(commentRepositoryProvider.get(), tokenManagerProvider.get());
  }

  public static CommentViewModel_Factory create(
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new CommentViewModel_Factory(commentRepositoryProvider, tokenManagerProvider);
  }

  public static CommentViewModel newInstance(CommentRepository commentRepository,
      TokenManager tokenManager) {
    return new CommentViewModel(commentRepository, tokenManager);
  }
}
