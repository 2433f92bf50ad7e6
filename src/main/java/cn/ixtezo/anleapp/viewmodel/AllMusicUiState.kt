/*
 * Immutable UI state holding music lists, letter grouping, singer selection, loading flags and an
 * error message; every field has a default, so AllMusicUiState() is empty and idle.
 */
package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.Music

data class AllMusicUiState(
    val musics: List<Music> = emptyList(),
    val allMusics: List<Music> = emptyList(),
    val groupedMusics: Map<Char, List<Music>> = emptyMap(),
    val availableLetters: List<Char> = emptyList(),
    val singers: List<Music> = emptyList(),
    val selectedSinger: String? = null,
    val isLoading: Boolean = false,
    val isLoadingSingers: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null
)
