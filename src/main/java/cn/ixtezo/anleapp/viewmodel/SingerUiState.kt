package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.Music

/**
 * 歌手页面 UI 状态
 */
data class SingerUiState(
    val singers: List<Music> = emptyList(),
    val selectedSinger: String? = null,
    val singerMusics: List<Music> = emptyList(),
    val isLoadingSingers: Boolean = false,
    val isLoadingMusics: Boolean = false,
    val currentPage: Long = 1,
    val hasMore: Boolean = true,
    val errorMessage: String? = null
)
