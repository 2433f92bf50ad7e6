/*
 * Assembles MusicRepository objects from three dependencies held behind separate providers: a
 * MusicApi, a TokenManager and an AllMusicDao. get() resolves them in that order and passes them
 * to newInstance, whose parameter order matches the MusicRepository constructor. The static
 * create() builds the factory from the same three providers.
 */
package cn.ixtezo.anleapp.data.repository;

import cn.ixtezo.anleapp.data.api.MusicApi;
import cn.ixtezo.anleapp.data.local.AllMusicDao;
import cn.ixtezo.anleapp.data.local.TokenManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicRepository_Factory implements Factory<MusicRepository> {
  private final Provider<MusicApi> musicApiProvider;

  private final Provider<TokenManager> tokenManagerProvider;

  private final Provider<AllMusicDao> allMusicDaoProvider;

  public MusicRepository_Factory(Provider<MusicApi> musicApiProvider,
      Provider<TokenManager> tokenManagerProvider, Provider<AllMusicDao> allMusicDaoProvider) {
    this.musicApiProvider = musicApiProvider;
    this.tokenManagerProvider = tokenManagerProvider;
    this.allMusicDaoProvider = allMusicDaoProvider;
  }

  @Override
  public MusicRepository get() {
    // All three providers are resolved on every call, so each call creates a new MusicRepository.
    // If any provider throws, the exception propagates out of get() and the constructor is never
    // reached.
    return newInstance(musicApiProvider.get(), tokenManagerProvider.get(), allMusicDaoProvider.get());
  }

  public static MusicRepository_Factory create(Provider<MusicApi> musicApiProvider,
      Provider<TokenManager> tokenManagerProvider, Provider<AllMusicDao> allMusicDaoProvider) {
    return new MusicRepository_Factory(musicApiProvider, tokenManagerProvider, allMusicDaoProvider);
  }

  public static MusicRepository newInstance(MusicApi musicApi, TokenManager tokenManager,
      AllMusicDao allMusicDao) {
    return new MusicRepository(musicApi, tokenManager, allMusicDao);
  }
}
