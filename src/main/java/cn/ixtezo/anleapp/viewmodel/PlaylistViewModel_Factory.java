/*
 * Produces PlaylistViewModel for Dagger from providers of PlaylistRepository and TokenManager.
 * Construction through create() or the constructor just keeps the providers. get() resolves both
 * and delegates to newInstance, which can also be called with resolved objects.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlaylistViewModel_Factory implements Factory<PlaylistViewModel> {
  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public PlaylistViewModel_Factory(Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public PlaylistViewModel get() {
    // Both providers are consulted on each call, repository first to match the constructor.
    return newInstance(playlistRepositoryProvider.get(), tokenManagerProvider.get());
  }

  public static PlaylistViewModel_Factory create(
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new PlaylistViewModel_Factory(playlistRepositoryProvider, tokenManagerProvider);
  }

  /**
   * No null checks; arguments go straight to the constructor.
   */
  public static PlaylistViewModel newInstance(PlaylistRepository playlistRepository,
      TokenManager tokenManager) {
    return new PlaylistViewModel(playlistRepository, tokenManager);
  }
}
