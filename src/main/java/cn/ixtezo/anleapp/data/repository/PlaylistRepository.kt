/*
 * Manages playlists and their songs by forwarding to a playlist DAO, and converts between Music
 * models and stored PlaylistSongEntity rows. List reads are returned straight from the DAO as
 * Flows, and writes are suspend calls. Within a playlist, songs are ordered by sortOrder, and each
 * new song is placed after the current highest value. A daily playlist is looked up by name and
 * user, and it is created on first use.
 */
package cn.ixtezo.anleapp.data.repository

import cn.ixtezo.anleapp.data.local.PlaylistDao
import cn.ixtezo.anleapp.data.local.PlaylistEntity
import cn.ixtezo.anleapp.data.local.PlaylistSongEntity
import cn.ixtezo.anleapp.data.model.Music
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class PlaylistRepository @Inject constructor(
    private val playlistDao: PlaylistDao,
) {
    fun getPlaylistsByUser(userId: Long): Flow<List<PlaylistEntity>> =
        playlistDao.getPlaylistsByUser(userId)

    suspend fun createPlaylist(name: String, userId: Long): Long {
        return playlistDao.insertPlaylist(
            PlaylistEntity(name = name, userId = userId)
        )
    }

    suspend fun deletePlaylist(playlist: PlaylistEntity) {
        // Song rows are cleared first, so that none are left referring to the deleted playlist's
        // id.
        playlistDao.deleteAllSongs(playlist.id)
        playlistDao.deletePlaylist(playlist)
    }

    suspend fun getPlaylistById(playlistId: Long): PlaylistEntity? {
        return playlistDao.getPlaylistById(playlistId)
    }

    suspend fun renamePlaylist(playlistId: Long, newName: String) {
        // If no playlist has this id, the rename does nothing and reports nothing.
        val playlist = playlistDao.getPlaylistById(playlistId) ?: return
        playlistDao.updatePlaylist(playlist.copy(name = newName))
    }

    fun getSongsByPlaylist(playlistId: Long): Flow<List<PlaylistSongEntity>> =
        playlistDao.getSongsByPlaylist(playlistId)

    suspend fun addSongToPlaylist(playlistId: Long, music: Music) {
        // An empty playlist has no maximum, so -1 is used and the first song gets sortOrder 0. If
        // the maximum is 4, the new song gets 5. A null music id is stored as 0.
        val maxOrder = playlistDao.getMaxSortOrder(playlistId) ?: -1
        playlistDao.insertSong(
            PlaylistSongEntity(
                playlistId = playlistId,
                musicId = music.id ?: 0,
                musicName = music.name,
                singer = music.singer,
                filename = music.filename,
                remoteImg = music.remoteImg,
                lyric = music.lyric,
                imgs = music.imgs,
                album = music.album,
                sortOrder = maxOrder + 1,
            )
        )
    }

    suspend fun addSongsToPlaylist(playlistId: Long, musics: List<Music>) {
        // The counter is incremented before each entity is built. With a current maximum of 2,
        // three songs get orders 3, 4 and 5. An empty input list still reaches insertSongs as an
        // empty list.
        var order = playlistDao.getMaxSortOrder(playlistId) ?: -1
        val entities = musics.map { music ->
            order++
            PlaylistSongEntity(
                playlistId = playlistId,
                musicId = music.id ?: 0,
                musicName = music.name,
                singer = music.singer,
                filename = music.filename,
                remoteImg = music.remoteImg,
                lyric = music.lyric,
                imgs = music.imgs,
                album = music.album,
                sortOrder = order,
            )
        }
        playlistDao.insertSongs(entities)
    }

    suspend fun removeSongFromPlaylist(song: PlaylistSongEntity) {
        playlistDao.deleteSong(song)
    }

    suspend fun getSongCount(playlistId: Long): Int {
        return playlistDao.getSongCount(playlistId)
    }

    /**
     * Only id, name, singer, filename and remoteImg are carried over. Lyric, imgs and album are
     * not passed to Music.
     */
    fun songsToMusicList(songs: List<PlaylistSongEntity>): List<Music> {
        return songs.map { song ->
            Music(
                id = song.musicId,
                name = song.musicName,
                singer = song.singer,
                filename = song.filename,
                remoteImg = song.remoteImg,
            )
        }
    }

    /**
     * Get or create a daily playlist by name.
     * Returns the playlist ID.
     */
    suspend fun getOrCreateDailyPlaylist(dateName: String, userId: Long): Long {
        // The match is on both name and user. If a playlist matches, its id is returned; otherwise
        // the id comes from insertPlaylist.
        val existing = playlistDao.getPlaylistByNameAndUser(dateName, userId)
        if (existing != null) return existing.id
        return playlistDao.insertPlaylist(
            PlaylistEntity(name = dateName, userId = userId)
        )
    }

    /**
     * Add a song to a playlist only if it doesn't already exist in that playlist.
     */
    suspend fun addToDailyPlaylistIfNotExists(playlistId: Long, music: Music) {
        // A null id is checked as 0, which is the same value addSongToPlaylist stores for it. The
        // song is added only when the count is zero or less.
        val count = playlistDao.getSongCountByMusicId(playlistId, music.id ?: 0)
        if (count <= 0) {
            addSongToPlaylist(playlistId, music)
        }
    }

    /** Get the unique songs across all of a user's playlists. */
    fun getAllUniqueSongs(userId: Long): Flow<List<PlaylistSongEntity>> =
        playlistDao.getAllUniqueSongs(userId)

}
