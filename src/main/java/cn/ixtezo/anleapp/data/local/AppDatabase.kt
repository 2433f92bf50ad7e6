/*
 * Room database at schema version 1, holding the catalogue, playlists and playlist songs; Room
 * generates the DAO implementations.
 */
package cn.ixtezo.anleapp.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [AllMusicEntity::class, PlaylistEntity::class, PlaylistSongEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun allMusicDao(): AllMusicDao
    abstract fun playlistDao(): PlaylistDao
}
