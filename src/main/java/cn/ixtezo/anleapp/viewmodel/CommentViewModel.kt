/*
 * Keeps the comment screen state in one StateFlow, and every method updates it by copying the
 * current CommentUiState. loadComments fetches pages of 20 from the repository. Page 1 replaces
 * the list and later pages are appended. The shared isDataLoaded flag and currentMusicId decide
 * whether a call fetches and for which music. loadMore clears that flag to reach the next page,
 * and a successful submit or delete reloads with refresh so the list restarts from page 1. Failure
 * messages stay in error until clearError runs.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.Comment
import cn.ixtezo.anleapp.data.repository.CommentRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 评论功能ViewModel
 */
@HiltViewModel
class CommentViewModel @Inject constructor(
    private val commentRepository: CommentRepository,
    private val tokenManager: TokenManager
) : ViewModel() {
    
    private val _uiState = MutableStateFlow(CommentUiState())
    val uiState: StateFlow<CommentUiState> = _uiState.asStateFlow()
    
    /**
     * Set by loadComments and read by loadMore, submitComment and deleteComment, so it stays 0
     * until loadComments has been called once.
     */
    private var currentMusicId: Long = 0L
    /**
     * Becomes true only after a page loads successfully, which makes repeated non-refresh calls
     * return without fetching.
     */
    private var isDataLoaded = false
    
    init {
        // 初始化时获取当前用户ID
        viewModelScope.launch {
            val userId = tokenManager.getUserId()
            // Until this completes currentUserId is null, and submitComment returns without doing
            // anything.
            _uiState.value = _uiState.value.copy(currentUserId = userId)
        }
    }
    
    /**
     * 加载评论列表
     */
    fun loadComments(musicId: Long, refresh: Boolean = false) {
        // 如果数据已加载且不是强制刷新，则跳过
        if (isDataLoaded && !refresh) {
            return
        }
        // 强制刷新时重置状态，确保从第一页开始加载
        if (refresh) {
            _uiState.value = _uiState.value.copy(
                comments = emptyList(),
                currentPage = 1,
                hasMore = true
            )
            isDataLoaded = false
        }
        
        currentMusicId = musicId
        // Read before launching so the request uses the page as it was at call time; after page 1
        // loads, currentPage becomes 2.
        val currentPageValue = _uiState.value.currentPage
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            
            val result = commentRepository.getCommentsByPage(
                musicId = musicId,
                pageNum = currentPageValue,
                pageSize = 20
            )
            
            // Null records count as an empty page.
            result.onSuccess { pageResponse ->
                val newComments = if (currentPageValue == 1L) {
                    pageResponse.records ?: emptyList()
                } else {
                    _uiState.value.comments + (pageResponse.records ?: emptyList())
                }
                
                // hasMore compares the loaded count with total: with total 45, pages 1 and 2 leave
                // 40 items so it stays true, while after page 3, 45 < 45 makes it false.
                _uiState.value = _uiState.value.copy(
                    comments = newComments,
                    isLoading = false,
                    currentPage = currentPageValue + 1,
                    hasMore = newComments.size < pageResponse.total
                )
                isDataLoaded = true
            }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "加载评论失败"
                    )
                }
        }
    }
    
    /**
     * 加载更多评论
     */
    fun loadMore() {
        // Prevents overlapping requests and requests past the last page.
        if (_uiState.value.isLoading || !_uiState.value.hasMore) return
        // 允许越过已加载检查以加载下一页
        isDataLoaded = false
        loadComments(musicId = currentMusicId)
    }
    
    /**
     * 更新评论输入文本
     */
    fun updateCommentText(text: String) {
        _uiState.value = _uiState.value.copy(commentText = text)
    }
    
    /**
     * 提交评论
     */
    fun submitComment() {
        val commentText = _uiState.value.commentText.trim()
        if (commentText.isEmpty()) return
        
        // Without a user id nothing is submitted and the state is left unchanged.
        val userId = _uiState.value.currentUserId ?: return
        
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSubmitting = true)
            
            val comment = Comment(
                userId = userId,
                musicId = currentMusicId,
                content = commentText
            )
            
            val result = commentRepository.addComment(comment)
            
            result.onSuccess {
                // submitSuccess stays true until clearSubmitSuccess is called.
                _uiState.value = _uiState.value.copy(
                    commentText = "",
                    isSubmitting = false,
                    submitSuccess = true
                )
                // 强制刷新评论列表以显示新评论
                loadComments(currentMusicId, refresh = true)
            }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isSubmitting = false,
                        error = exception.message ?: "评论失败"
                    )
                }
        }
    }
    
    /**
     * 清除提交成功状态
     */
    fun clearSubmitSuccess() {
        _uiState.value = _uiState.value.copy(submitSuccess = false)
    }
    
    /**
     * 删除评论
     */
    fun deleteComment(commentId: Int) {
        viewModelScope.launch {
            val result = commentRepository.deleteCommentById(commentId)
            
            // The deleted comment is not removed locally; the list is reloaded from page 1
            // instead.
            result.onSuccess {
                // 强制刷新评论列表以移除已删除的评论
                loadComments(currentMusicId, refresh = true)
            }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        error = exception.message ?: "删除失败"
                    )
                }
        }
    }
    
    /**
     * 清除错误状态
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
