/*
 * Wraps the comment API calls in Result. A thrown exception or an unsuccessful response becomes a
 * failure whose message is the server's msg, else its message, else a fixed text.
 */
package cn.ixtezo.anleapp.data.repository

import cn.ixtezo.anleapp.data.api.CommentApi
import cn.ixtezo.anleapp.data.model.Comment
import cn.ixtezo.anleapp.data.model.MusicAndCommentDTO
import cn.ixtezo.anleapp.data.model.PageResponse
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped to the application component, so one instance serves every caller.
 */
@Singleton
class CommentRepository @Inject constructor(
    private val commentApi: CommentApi
) {
    /**
     * Success also requires data, so a successful response with no page is reported as a failure.
     */
    suspend fun getCommentsByPage(musicId: Long, pageNum: Long, pageSize: Long): Result<PageResponse<MusicAndCommentDTO>> {
        return try {
            val response = commentApi.findCommentsByPage(musicId, pageNum, pageSize)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载评论失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun addComment(comment: Comment): Result<Int> {
        return try {
            val response = commentApi.addComment(comment)
            if (response.isSuccess) {
                // Null data on success becomes 0 rather than a failure.
                Result.success(response.data ?: 0)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "评论失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uses the same mapping as addComment, with null data reported as 0.
     */
    suspend fun deleteCommentById(id: Int): Result<Int> {
        return try {
            val response = commentApi.deleteCommentById(id)
            if (response.isSuccess) {
                Result.success(response.data ?: 0)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "删除失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
