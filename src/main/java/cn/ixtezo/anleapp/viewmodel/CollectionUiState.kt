package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.MusicAndLoveDTO

/**
 * 收藏合集界面状态：currentPage 为下一次要加载的页码
 */
data class CollectionUiState(
    val currentUserId: Int? = null,
    val collectionNames: List<String> = emptyList(),
    val selectedCollection: String? = null,
    val collections: List<MusicAndLoveDTO> = emptyList(),
    val currentPage: Long = 1,
    val hasMore: Boolean = true,
    val isLoading: Boolean = false,
    val error: String? = null,
    val showAddDialog: Boolean = false,
    val newCollectionName: String = "",
    val isAddingToCollection: Boolean = false,
    val addToCollectionSuccess: Boolean = false
)
