/*
 * Immutable state of an offline music list: its items, loading, syncing and refreshing flags, sync
 * progress and counts, and an optional error.
 */
package cn.ixtezo.anleapp.viewmodel

data class OfflineUiState(
    val allMusic: List<OfflineMusicItem> = emptyList(),
    val isLoading: Boolean = false,
    val isSyncing: Boolean = false,
    val isRefreshing: Boolean = false,
    val syncProgress: Float = 0f,
    val syncTotal: Int = 0,
    val syncedCount: Int = 0,
    val cachedCount: Int = 0,
    val totalCount: Int = 0,
    val error: String? = null
)
