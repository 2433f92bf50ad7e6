/*
 * Fills the TokenManager and MusicCacheManager fields of a MusicPlaybackService that already
 * exists, instead of constructing the service. injectMembers resolves each provider and assigns
 * the value through one of two static helpers, token manager first. The helpers write the fields
 * directly, so those fields must stay visible from this package.
 */
package cn.ixtezo.anleapp.service;

import cn.ixtezo.anleapp.data.cache.MusicCacheManager;
import cn.ixtezo.anleapp.data.local.TokenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MusicPlaybackService_MembersInjector implements MembersInjector<MusicPlaybackService> {
  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<MusicCacheManager> cacheManagerProvider;

  public MusicPlaybackService_MembersInjector(Provider<TokenManager> tokenManagerProvider,
      Provider<MusicCacheManager> cacheManagerProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
    this.cacheManagerProvider = cacheManagerProvider;
  }

  public static MembersInjector<MusicPlaybackService> create(
      Provider<TokenManager> tokenManagerProvider,
      Provider<MusicCacheManager> cacheManagerProvider) {
    return new MusicPlaybackService_MembersInjector(tokenManagerProvider, cacheManagerProvider);
  }

  @Override
  public void injectMembers(MusicPlaybackService instance) {
    // This class sets neither field until this method runs, so any code in the service that reads
    // them earlier gets no injected value.
    injectTokenManager(instance, tokenManagerProvider.get());
    injectCacheManager(instance, cacheManagerProvider.get());
  }

  public static void injectTokenManager(MusicPlaybackService instance, TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }

  public static void injectCacheManager(MusicPlaybackService instance,
      MusicCacheManager cacheManager) {
    instance.cacheManager = cacheManager;
  }
}
