/*
 * Supplies OfflineViewModel objects to Dagger, taking a MusicRepository, a MusicCacheManager and a
 * TokenManager through stored providers. get() resolves all three at call time and forwards them
 * to newInstance. create() and the public constructor only wrap the providers and resolve nothing.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.cache.MusicCacheManager;
import cn.ixtezo.anleapp.data.local.TokenManager;
import cn.ixtezo.anleapp.data.repository.MusicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OfflineViewModel_Factory implements Factory<OfflineViewModel> {
  private final Provider<MusicRepository> musicRepositoryProvider;

  private final Provider<MusicCacheManager> cacheManagerProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  public OfflineViewModel_Factory(Provider<MusicRepository> musicRepositoryProvider,
      Provider<MusicCacheManager> cacheManagerProvider,
      Provider<TokenManager> tokenManagerProvider) {
    this.musicRepositoryProvider = musicRepositoryProvider;
    this.cacheManagerProvider = cacheManagerProvider;
    this.tokenManagerProvider = tokenManagerProvider;
  }

  @Override
  public OfflineViewModel get() {
    // Providers are read in constructor order (repository, cache manager, token manager), and each
    // call queries them anew, so sharing depends on the bindings behind them.
    return newInstance(musicRepositoryProvider.get(), cacheManagerProvider.get(), tokenManagerProvider.get());
  }

  public static OfflineViewModel_Factory create(
      Provider<MusicRepository> musicRepositoryProvider,
      Provider<MusicCacheManager> cacheManagerProvider,
      Provider<TokenManager> tokenManagerProvider) {
    return new OfflineViewModel_Factory(musicRepositoryProvider, cacheManagerProvider, tokenManagerProvider);
  }

  /**
   * Builds the view model straight from given objects without touching any provider.
   */
  public static OfflineViewModel newInstance(MusicRepository musicRepository,
      MusicCacheManager cacheManager, TokenManager tokenManager) {
    return new OfflineViewModel(musicRepository, cacheManager, tokenManager);
  }
}
