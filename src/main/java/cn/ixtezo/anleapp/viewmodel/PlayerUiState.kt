/*
 * Immutable playback snapshot: track, playlist, position and duration, play mode, raw and parsed
 * lyrics, and favorite status.
 */
package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.LrcLine
import cn.ixtezo.anleapp.data.model.Music

/**
 * Both indexes default to -1, outside any list's range, which matches the null default of
 * currentMusic.
 */
data class PlayerUiState(
    val isPlaying: Boolean = false,
    val currentMusic: Music? = null,
    val playlist: List<Music> = emptyList(),
    val currentIndex: Int = -1,
    val currentPosition: Long = 0,
    val duration: Long = 0,
    val playMode: PlayMode = PlayMode.SEQUENCE,
    val lyric: String? = null,
    val parsedLyrics: List<LrcLine> = emptyList(),
    val currentLyricIndex: Int = -1,
    val isFavorite: Boolean = false,
    val currentLoveId: Int? = null
)
