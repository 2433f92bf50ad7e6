/*
 * Exposes the AllMusicDao from DatabaseModule to Dagger. get() takes an AppDatabase from its
 * provider and forwards it to the module's provideAllMusicDao, which is reached through the
 * module's single INSTANCE.
 */
package cn.ixtezo.anleapp.di;

import cn.ixtezo.anleapp.data.local.AllMusicDao;
import cn.ixtezo.anleapp.data.local.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideAllMusicDaoFactory implements Factory<AllMusicDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideAllMusicDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AllMusicDao get() {
    return provideAllMusicDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideAllMusicDaoFactory create(
      Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideAllMusicDaoFactory(databaseProvider);
  }

  public static AllMusicDao provideAllMusicDao(AppDatabase database) {
    // If the module returns a null DAO, checkNotNullFromProvides throws a NullPointerException
    // here, so the null never reaches whatever depends on the DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAllMusicDao(database));
  }
}
