/*
 * Builds PlayerViewModel for Dagger from six dependencies: the Application plus MusicRepository,
 * TokenManager, MusicCacheManager, PlaylistRepository and LoveRepository. Each is held as a
 * Provider and resolved only inside get(), which hands all six to newInstance in one call.
 * create() mirrors the constructor, and newInstance lets code construct the view model from
 * objects it has already resolved.
 */
package cn.ixtezo.anleapp.viewmodel;

import android.app.Application;

import cn.ixtezo.anleapp.data.cache.MusicCacheManager;
import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.LoveRepository;
import cn.ixtezo.anleapp.data.repository.MusicRepository;
import cn.ixtezo.anleapp.data.repository.PlaylistRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * Listed first because the PlayerViewModel constructor takes the Application as its first
   * argument.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<MusicRepository> musicRepositoryProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<MusicCacheManager> cacheManagerProvider;

  private final Provider<PlaylistRepository> playlistRepositoryProvider;

  private final Provider<LoveRepository> loveRepositoryProvider;

  public PlayerViewModel_Factory(Provider<Application> applicationProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<MusicCacheManager> cacheManagerProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<LoveRepository> loveRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.musicRepositoryProvider = musicRepositoryProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.cacheManagerProvider = cacheManagerProvider;
    this.playlistRepositoryProvider = playlistRepositoryProvider;
    this.loveRepositoryProvider = loveRepositoryProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Every call queries all six providers anew, so each view model gets whatever instances the
    // bindings yield at that moment; the order mirrors newInstance's parameter list.
    return newInstance(applicationProvider.get(), musicRepositoryProvider.get(), tokenManagerProvider.get(), cacheManagerProvider.get(), playlistRepositoryProvider.get(), loveRepositoryProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() runs.
   */
  public static PlayerViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<TokenManager> tokenManagerProvider,
      Provider<MusicCacheManager> cacheManagerProvider,
      Provider<PlaylistRepository> playlistRepositoryProvider,
      Provider<LoveRepository> loveRepositoryProvider) {
    return new PlayerViewModel_Factory(applicationProvider, musicRepositoryProvider, tokenManagerProvider, cacheManagerProvider, playlistRepositoryProvider, loveRepositoryProvider);
  }

  /**
   * Passes its arguments straight to the PlayerViewModel constructor without checks, so a null
   * here reaches the constructor unchanged.
   */
  public static PlayerViewModel newInstance(Application application,
      MusicRepository musicRepository, TokenManager tokenManager, MusicCacheManager cacheManager,
      PlaylistRepository playlistRepository, LoveRepository loveRepository) {
    return new PlayerViewModel(application, musicRepository, tokenManager, cacheManager, playlistRepository, loveRepository);
  }
}
