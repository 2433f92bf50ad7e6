package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.MusicAndCommentDTO

/**
 * 评论界面UI状态
 */
data class CommentUiState(
    val comments: List<MusicAndCommentDTO> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val currentPage: Long = 1,
    val hasMore: Boolean = true,
    val commentText: String = "",
    val isSubmitting: Boolean = false,
    val submitSuccess: Boolean = false,
    val currentUserId: Long? = null
)
