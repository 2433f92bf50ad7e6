/*
 * Keeps per-user playlists and their songs in two tables that are linked only by playlistId. Each
 * song row carries copied song details. The DAO's Flow queries re-emit whenever their tables
 * change. Callers choose sortOrder, and getMaxSortOrder reports the current highest value.
 */
package cn.ixtezo.anleapp.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * 用户的本地歌单（含播放时自动生成的每日歌单，名为 yyyy-MM-dd）
 */
@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val userId: Long
)

/**
 * 歌单中的一首歌，sortOrder 从 0 起递增
 */
@Entity(tableName = "playlist_songs")
data class PlaylistSongEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val playlistId: Long,
    val musicId: Int,
    val musicName: String?,
    val singer: String?,
    val filename: String?,
    val remoteImg: String?,
    val lyric: String?,
    val imgs: String?,
    val album: String?,
    val sortOrder: Int
)

@Dao
interface PlaylistDao {
    @Query("SELECT * FROM playlists WHERE userId = :userId ORDER BY id DESC")
    fun getPlaylistsByUser(userId: Long): Flow<List<PlaylistEntity>>

    @Query("SELECT * FROM playlists WHERE id = :playlistId")
    suspend fun getPlaylistById(playlistId: Long): PlaylistEntity?

    @Query("SELECT * FROM playlists WHERE name = :name AND userId = :userId LIMIT 1")
    suspend fun getPlaylistByNameAndUser(name: String, userId: Long): PlaylistEntity?

    @Insert
    suspend fun insertPlaylist(playlist: PlaylistEntity): Long

    @Update
    suspend fun updatePlaylist(playlist: PlaylistEntity)

    /**
     * Removes only the playlists row; its playlist_songs rows stay until deleteAllSongs is called
     * with that id.
     */
    @Delete
    suspend fun deletePlaylist(playlist: PlaylistEntity)

    @Query("SELECT * FROM playlist_songs WHERE playlistId = :playlistId ORDER BY sortOrder")
    fun getSongsByPlaylist(playlistId: Long): Flow<List<PlaylistSongEntity>>

    /**
     * Returns null when the playlist has no songs. With next = (max ?: -1) + 1, an empty list
     * gives 0, and orders 0..2 give 3.
     */
    @Query("SELECT MAX(sortOrder) FROM playlist_songs WHERE playlistId = :playlistId")
    suspend fun getMaxSortOrder(playlistId: Long): Int?

    @Query("SELECT COUNT(*) FROM playlist_songs WHERE playlistId = :playlistId")
    suspend fun getSongCount(playlistId: Long): Int

    /**
     * A non-zero count means the musicId is already in that playlist, so callers can skip
     * duplicates.
     */
    @Query("SELECT COUNT(*) FROM playlist_songs WHERE playlistId = :playlistId AND musicId = :musicId")
    suspend fun getSongCountByMusicId(playlistId: Long, musicId: Int): Int

    @Insert
    suspend fun insertSong(song: PlaylistSongEntity)

    @Insert
    suspend fun insertSongs(songs: List<PlaylistSongEntity>)

    @Delete
    suspend fun deleteSong(song: PlaylistSongEntity)

    @Query("DELETE FROM playlist_songs WHERE playlistId = :playlistId")
    suspend fun deleteAllSongs(playlistId: Long)

    /**
     * Returns one row per musicId across all of the user's playlists, ordered by first addition.
     * For example, song A at row ids 3 and 7 and song B at 5 give A, then B.
     */
    @Query(
        "SELECT s.* FROM playlist_songs s JOIN playlists p ON s.playlistId = p.id " +
            "WHERE p.userId = :userId GROUP BY s.musicId ORDER BY MIN(s.id)"
    )
    fun getAllUniqueSongs(userId: Long): Flow<List<PlaylistSongEntity>>
}
