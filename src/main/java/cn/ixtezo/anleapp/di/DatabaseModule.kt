/*
 * Supplies one Room database per component, stored in the file ixtezo.db, and hands out its two
 * DAOs.
 */
package cn.ixtezo.anleapp.di

import android.content.Context
import androidx.room.Room
import cn.ixtezo.anleapp.data.local.AllMusicDao
import cn.ixtezo.anleapp.data.local.AppDatabase
import cn.ixtezo.anleapp.data.local.PlaylistDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * No other builder options are set, so Room's default of rejecting main-thread queries
     * applies.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "ixtezo.db").build()

    /**
     * Unscoped, so each injection asks the singleton database for its DAO again.
     */
    @Provides
    fun provideAllMusicDao(database: AppDatabase): AllMusicDao = database.allMusicDao()

    @Provides
    fun providePlaylistDao(database: AppDatabase): PlaylistDao = database.playlistDao()
}
