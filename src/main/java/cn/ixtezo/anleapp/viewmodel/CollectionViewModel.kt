/*
 * Keeps the state of a screen that lists a user's named collections, pages through the entries of
 * the selected one, and adds or removes entries, all through a single state flow. At start the
 * user id is read from the token manager; the collection names are loaded, the first name is
 * selected and its first page is fetched. Paging lives in the state itself: each load reads
 * currentPage, then either replaces or appends the list and moves the page forward. Any call that
 * changes what is shown resets the list, page and hasMore before loading, so the next fetch starts
 * again at page 1.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.Love
import cn.ixtezo.anleapp.data.repository.LoveRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CollectionViewModel @Inject constructor(
    private val loveRepository: LoveRepository,
    private val tokenManager: TokenManager
) : ViewModel() {
    
    private val _uiState = MutableStateFlow(CollectionUiState())
    val uiState: StateFlow<CollectionUiState> = _uiState.asStateFlow()
    
    /**
     * Without a stored user id, currentUserId stays null, nothing is loaded, and every later
     * action that needs the id returns at once.
     */
    init {
        viewModelScope.launch {
            val userId = tokenManager.getUserId()?.toInt()
            _uiState.value = _uiState.value.copy(currentUserId = userId)
            userId?.let { loadCollectionNames(it) }
        }
    }
    
    fun loadCollectionNames(userId: Int) {
        viewModelScope.launch {
            loveRepository.getCollectionNames(userId)
                .onSuccess { names ->
                    _uiState.value = _uiState.value.copy(
                        collectionNames = names,
                        selectedCollection = names.firstOrNull(),
                        collections = emptyList(),
                        currentPage = 1,
                        hasMore = true
                    )
                    // The first collection is auto-selected and, with paging reset, its first page
                    // is loaded. When there are no names, nothing is loaded.
                    names.firstOrNull()?.let { firstCollection ->
                        loadCollection(userId, firstCollection)
                    }
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        error = exception.message
                    )
                }
        }
    }
    
    /**
     * A null name is stored and passed to the repository as is. Nothing is done until a user id is
     * known.
     */
    fun selectCollection(collectionName: String?) {
        val currentUserId = _uiState.value.currentUserId ?: return
        _uiState.value = _uiState.value.copy(
            selectedCollection = collectionName,
            collections = emptyList(),
            currentPage = 1,
            hasMore = true
        )
        // This runs after the reset above, so the coroutine reads page 1 and replaces the list
        // instead of appending to it.
        loadCollection(currentUserId, collectionName)
    }
    
    private fun loadCollection(userId: Int, collectionName: String?) {
        viewModelScope.launch {
            // Clearing the error here hides a message from an earlier failure while the new page
            // loads.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            // The page number is read when the request is made, and the list is not cleared
            // beforehand. For loadMore, the new page is therefore appended to the items already
            // shown.
            loveRepository.getLoveByPage(
                userId = userId,
                collectionName = collectionName,
                pageNo = _uiState.value.currentPage,
                pageSize = 20
            )
                .onSuccess { pageResult ->
                    val newItems = pageResult.records ?: emptyList()
                    // When currentPage is Long, page 1 replaces the list and any later page adds
                    // its records to the end.
                    val updatedCollections = if (_uiState.value.currentPage == 1L) {
                        newItems
                    } else {
                        _uiState.value.collections + newItems
                    }
                    
                    // With a total of 45, page 1 gives 20 items, hasMore is true and the page
                    // becomes 2. Page 3 brings the count to 45, so hasMore becomes false and
                    // loadMore stops.
                    _uiState.value = _uiState.value.copy(
                        collections = updatedCollections,
                        isLoading = false,
                        currentPage = _uiState.value.currentPage + 1,
                        hasMore = updatedCollections.size < pageResult.total
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "加载失败"
                    )
                }
        }
    }
    
    fun loadMore() {
        // Skipping the call while a load is running stops a second request from reading the same
        // page number and appending it twice.
        if (_uiState.value.isLoading || !_uiState.value.hasMore) return
        val currentUserId = _uiState.value.currentUserId ?: return
        loadCollection(currentUserId, _uiState.value.selectedCollection)
    }
    
    /**
     * The name field is cleared each time the dialog opens, so text typed earlier does not carry
     * over.
     */
    fun showAddDialog() {
        _uiState.value = _uiState.value.copy(
            showAddDialog = true,
            newCollectionName = ""
        )
    }
    
    fun hideAddDialog() {
        _uiState.value = _uiState.value.copy(showAddDialog = false)
    }
    
    fun updateNewCollectionName(name: String) {
        _uiState.value = _uiState.value.copy(newCollectionName = name)
    }
    
    fun addToCollection(musicId: Int, collectionName: String? = null) {
        val currentUserId = _uiState.value.currentUserId ?: return
        // A name passed by the caller wins. Otherwise the trimmed dialog text is used, and a
        // result that is empty or only spaces does nothing.
        val targetCollection = collectionName ?: _uiState.value.newCollectionName.trim()
        
        if (targetCollection.isEmpty()) return
        
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isAddingToCollection = true)
            
            val love = Love(
                loveId = null,
                collectionName = targetCollection,
                userId = currentUserId,
                musicId = musicId,
                isUserLove = 1
            )
            
            loveRepository.addLove(love)
                .onSuccess {
                    // Reloading the names afterwards selects the first collection again and
                    // fetches its page 1, whatever was selected before.
                    _uiState.value = _uiState.value.copy(
                        showAddDialog = false,
                        isAddingToCollection = false,
                        addToCollectionSuccess = true
                    )
                    // 刷新合集列表
                    loadCollectionNames(currentUserId)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isAddingToCollection = false,
                        error = exception.message ?: "收藏失败"
                    )
                }
        }
    }
    
    /**
     * The delete runs even when no user id is known. In that case the list is simply not reloaded
     * after a successful delete.
     */
    fun removeFromCollection(loveId: Int) {
        viewModelScope.launch {
            loveRepository.deleteLoveById(loveId)
                .onSuccess {
                    val currentUserId = _uiState.value.currentUserId ?: return@onSuccess
                    // 重新加载合集
                    _uiState.value = _uiState.value.copy(
                        collections = emptyList(),
                        currentPage = 1,
                        hasMore = true
                    )
                    // After the delete, the current collection is fetched again from page 1, so
                    // the list matches the server.
                    loadCollection(currentUserId, _uiState.value.selectedCollection)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        error = exception.message ?: "删除失败"
                    )
                }
        }
    }
    
    /**
     * addToCollectionSuccess stays true until this is called, so the screen must clear it after it
     * has reacted.
     */
    fun clearAddToCollectionSuccess() {
        _uiState.value = _uiState.value.copy(addToCollectionSuccess = false)
    }
    
    /**
     * Only blank names are rejected, and the name is sent without trimming.
     */
    fun addNewCollection(name: String) {
        val currentUserId = _uiState.value.currentUserId ?: return
        if (name.isBlank()) return
        
        viewModelScope.launch {
            // A collection is created by adding an entry whose musicId is 0 under the new name.
            val love = Love(
                loveId = null,
                collectionName = name,
                userId = currentUserId,
                musicId = 0,
                isUserLove = 1
            )
            
            loveRepository.addLove(love)
                .onSuccess {
                    // 重新加载合集列表
                    loadCollectionNames(currentUserId)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(error = exception.message ?: "创建失败")
                }
        }
    }
    
    /**
     * Errors stay in the state until they are cleared here or a new page load starts.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
