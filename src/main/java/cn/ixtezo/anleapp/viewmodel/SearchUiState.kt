package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.model.PlatformSong

/**
 * 搜索页面 UI 状态
 */
data class SearchUiState(
    val isLoading: Boolean = false,
    val isSearching: Boolean = false,
    val keyword: String = "",
    val searchResults: List<Music> = emptyList(),
    val currentPage: Long = 1L,
    val hasMore: Boolean = true,
    val error: String? = null,
    /** 多平台搜索：已选择的平台（默认酷狗） */
    val selectedPlatforms: Set<String> = setOf("kugou"),
    /** 多平台搜索候选结果 */
    val candidates: List<PlatformSong> = emptyList(),
    val isPlatformSearch: Boolean = false,
    /** 已下载歌曲的 id */
    val downloadedIds: Set<String> = emptySet(),
    /** 用户反馈消息 */
    val toastMessage: String? = null,
    /** 搜索时检测到缺少 Cookie 的平台 */
    val missingCookiePlatforms: List<String> = emptyList(),
)
