/*
 * Creates SearchViewModel for Dagger from a single MusicRepository provider; get() resolves the
 * provider and passes the repository to newInstance, while create() and the constructor only store
 * it.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.repository.MusicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<MusicRepository> musicRepositoryProvider;

  public SearchViewModel_Factory(Provider<MusicRepository> musicRepositoryProvider) {
    this.musicRepositoryProvider = musicRepositoryProvider;
  }

  @Override
  public SearchViewModel get() {
    // The provider is asked again on each call, so whether the repository is shared follows its
    // binding.
    return newInstance(musicRepositoryProvider.get());
  }

  public static SearchViewModel_Factory create(
      Provider<MusicRepository> musicRepositoryProvider) {
    return new SearchViewModel_Factory(musicRepositoryProvider);
  }

  public static SearchViewModel newInstance(MusicRepository musicRepository) {
    return new SearchViewModel(musicRepository);
  }
}
