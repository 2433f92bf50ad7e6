package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.Music

/**
 * 首页 UI 状态
 */
data class HomeUiState(
    val hotMusic: List<Music> = emptyList(),
    val newMusic: List<Music> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
