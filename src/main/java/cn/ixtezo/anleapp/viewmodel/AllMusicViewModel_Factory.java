/*
 * Produces AllMusicViewModel objects by resolving a MusicRepository and passing it to the
 * constructor through newInstance. The static create() wraps the repository provider into a
 * factory.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.repository.MusicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AllMusicViewModel_Factory implements Factory<AllMusicViewModel> {
  private final Provider<MusicRepository> musicRepositoryProvider;

  public AllMusicViewModel_Factory(Provider<MusicRepository> musicRepositoryProvider) {
    this.musicRepositoryProvider = musicRepositoryProvider;
  }

  @Override
  public AllMusicViewModel get() {
    // A new view model is built on every call. The repository it receives is whatever the
    // provider's scope yields, and this factory keeps no reference to the view model.
    return newInstance(musicRepositoryProvider.get());
  }

  public static AllMusicViewModel_Factory create(
      Provider<MusicRepository> musicRepositoryProvider) {
    return new AllMusicViewModel_Factory(musicRepositoryProvider);
  }

  public static AllMusicViewModel newInstance(MusicRepository musicRepository) {
    return new AllMusicViewModel(musicRepository);
  }
}
