/*
 * Supplies SingerViewModel to Dagger from one MusicRepository provider, which is only resolved
 * when get() runs and then handed to newInstance.
 */
package cn.ixtezo.anleapp.viewmodel;

import cn.ixtezo.anleapp.data.repository.MusicRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SingerViewModel_Factory implements Factory<SingerViewModel> {
  private final Provider<MusicRepository> musicRepositoryProvider;

  public SingerViewModel_Factory(Provider<MusicRepository> musicRepositoryProvider) {
    this.musicRepositoryProvider = musicRepositoryProvider;
  }

  @Override
  public SingerViewModel get() {
    // Each call fetches the repository from the provider anew.
    return newInstance(musicRepositoryProvider.get());
  }

  public static SingerViewModel_Factory create(
      Provider<MusicRepository> musicRepositoryProvider) {
    return new SingerViewModel_Factory(musicRepositoryProvider);
  }

  /**
   * Builds the view model directly from a given repository, with no provider involved.
   */
  public static SingerViewModel newInstance(MusicRepository musicRepository) {
    return new SingerViewModel(musicRepository);
  }
}
