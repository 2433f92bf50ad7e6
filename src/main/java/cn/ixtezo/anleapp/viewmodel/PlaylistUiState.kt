/*
 * Holds one immutable UI state for the playlist views: all playlists, the chosen playlist and its
 * songs, loading and dialog flags, a draft name and an error.
 */
package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.local.PlaylistEntity
import cn.ixtezo.anleapp.data.local.PlaylistSongEntity

/**
 * With the defaults, nothing is selected or loading.
 */
data class PlaylistUiState(
    val playlists: List<PlaylistEntity> = emptyList(),
    val currentPlaylistId: Long? = null,
    val currentPlaylistName: String = "",
    val songs: List<PlaylistSongEntity> = emptyList(),
    val isLoading: Boolean = false,
    val showCreateDialog: Boolean = false,
    val showRenameDialog: Boolean = false,
    val showAddToPlaylistDialog: Boolean = false,
    val newPlaylistName: String = "",
    val error: String? = null
)
