/*
 * Holds the state for the playlist screens and passes user actions to PlaylistRepository. All
 * state lives in one PlaylistUiState flow, and every change replaces it with a copy. On creation
 * it reads the user id and then keeps collecting that user's playlists. Selecting a playlist
 * cancels the previous song subscription and starts a new one, so only one playlist's songs reach
 * the state. The create and rename dialogs share the newPlaylistName field as their text input.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.local.PlaylistEntity
import cn.ixtezo.anleapp.data.local.PlaylistSongEntity
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.repository.PlaylistRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class PlaylistViewModel @Inject constructor(
    private val playlistRepository: PlaylistRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    /**
     * Each writer copies the current value, so a change touches only the fields it names and keeps
     * the rest.
     */
    private val _uiState = MutableStateFlow(PlaylistUiState())
    val uiState: StateFlow<PlaylistUiState> = _uiState.asStateFlow()

    /**
     * Holds 0 until the init coroutine has read the id, and stays 0 when TokenManager returns
     * null; createPlaylist and loadPlaylists use whatever value it has at that moment.
     */
    private var userId: Long = 0
    private var songsJob: Job? = null

    init {
        viewModelScope.launch {
            // Assigned before loadPlaylists runs, so the playlist query uses the resolved id
            // rather than the initial 0.
            userId = tokenManager.getUserId() ?: 0
            loadPlaylists()
        }
    }

    private fun loadPlaylists() {
        viewModelScope.launch {
            // This collection runs for as long as viewModelScope lives, so each new emission
            // replaces the playlist list.
            playlistRepository.getPlaylistsByUser(userId).collectLatest { playlists ->
                _uiState.value = _uiState.value.copy(playlists = playlists)
            }
        }
    }

    fun selectPlaylist(playlistId: Long) {
        // 取消之前的 songs 订阅，避免多 collector 競争
        songsJob?.cancel()
        // 即時切換到目标歌单，清空旧 songs
        _uiState.value = _uiState.value.copy(
            currentPlaylistId = playlistId,
            currentPlaylistName = "",
            songs = emptyList()
        )

        // Stored so that a later selectPlaylist or backToPlaylistList can cancel both the name
        // lookup and the song collection.
        songsJob = viewModelScope.launch {
            // 獲取歌单信息
            val playlist = playlistRepository.getPlaylistById(playlistId)
            // A missing playlist (null) leaves the name empty instead of failing.
            _uiState.value = _uiState.value.copy(
                currentPlaylistName = playlist?.name ?: ""
            )

            // 獲取歌单音樂
            playlistRepository.getSongsByPlaylist(playlistId).collectLatest { songs ->
                _uiState.value = _uiState.value.copy(songs = songs)
            }
        }
    }

    /**
     * Cancelling first stops a late emission from filling songs again after the list is cleared.
     */
    fun backToPlaylistList() {
        songsJob?.cancel()
        _uiState.value = _uiState.value.copy(
            currentPlaylistId = null,
            currentPlaylistName = "",
            songs = emptyList()
        )
    }

    fun createPlaylist() {
        // Trimmed, so "  Rock " is saved as "Rock". Blank input returns at once and leaves the
        // dialog open.
        val name = _uiState.value.newPlaylistName.trim()
        if (name.isEmpty()) return

        viewModelScope.launch {
            playlistRepository.createPlaylist(name, userId)
            _uiState.value = _uiState.value.copy(
                showCreateDialog = false,
                newPlaylistName = ""
            )
        }
    }

    fun deletePlaylist(playlist: PlaylistEntity) {
        viewModelScope.launch {
            playlistRepository.deletePlaylist(playlist)
            // Clears the detail view only when the deleted playlist is the one on display.
            if (_uiState.value.currentPlaylistId == playlist.id) {
                _uiState.value = _uiState.value.copy(
                    currentPlaylistId = null,
                    currentPlaylistName = "",
                    songs = emptyList()
                )
            }
        }
    }

    fun renamePlaylist() {
        // Rename needs an open playlist. It reuses the dialog text, which showRenameDialog fills
        // in beforehand.
        val playlistId = _uiState.value.currentPlaylistId ?: return
        val newName = _uiState.value.newPlaylistName.trim()
        if (newName.isEmpty()) return

        viewModelScope.launch {
            playlistRepository.renamePlaylist(playlistId, newName)
            _uiState.value = _uiState.value.copy(
                currentPlaylistName = newName,
                showRenameDialog = false,
                newPlaylistName = ""
            )
        }
    }

    fun addMusicToPlaylist(playlistId: Long, music: Music) {
        viewModelScope.launch {
            playlistRepository.addSongToPlaylist(playlistId, music)
            _uiState.value = _uiState.value.copy(showAddToPlaylistDialog = false)
        }
    }

    fun removeSong(song: PlaylistSongEntity) {
        viewModelScope.launch {
            // No state is changed here. The songs list updates only if the flow collected in
            // selectPlaylist emits again.
            playlistRepository.removeSongFromPlaylist(song)
        }
    }

    fun showCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = true, newPlaylistName = "")
    }

    fun hideCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = false)
    }

    fun showRenameDialog() {
        // Fills the input with the current name so the dialog opens with it ready to edit.
        _uiState.value = _uiState.value.copy(
            showRenameDialog = true,
            newPlaylistName = _uiState.value.currentPlaylistName
        )
    }

    fun hideRenameDialog() {
        _uiState.value = _uiState.value.copy(showRenameDialog = false)
    }

    fun showAddToPlaylistDialog() {
        _uiState.value = _uiState.value.copy(showAddToPlaylistDialog = true)
    }

    fun hideAddToPlaylistDialog() {
        _uiState.value = _uiState.value.copy(showAddToPlaylistDialog = false)
    }

    fun updateNewPlaylistName(name: String) {
        _uiState.value = _uiState.value.copy(newPlaylistName = name)
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun getCurrentPlaylistMusicList(): List<Music> {
        // Converts a snapshot of the songs held now, so later emissions do not affect the returned
        // list.
        return playlistRepository.songsToMusicList(_uiState.value.songs)
    }
}
