package cn.ixtezo.anleapp.data.api

import cn.ixtezo.anleapp.data.model.BaseResponse
import cn.ixtezo.anleapp.data.model.Comment
import cn.ixtezo.anleapp.data.model.MusicAndCommentDTO
import cn.ixtezo.anleapp.data.model.PageResponse
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 评论API接口
 */
interface CommentApi {

    /**
     * 新增音乐评论
     */
    @POST("app/music/comment/addComment")
    suspend fun addComment(
        @Body comment: Comment
    ): BaseResponse<Int>

    /**
     * 删除音乐评论
     */
    @POST("app/music/comment/deleteComment")
    suspend fun deleteComment(
        @Body comment: Comment
    ): BaseResponse<Int>

    /**
     * 根据ID删除评论
     */
    @POST("app/music/comment/deleteCommentById")
    suspend fun deleteCommentById(
        @Query("id") id: Int
    ): BaseResponse<Int>

    /**
     * 通过音乐id获取音乐评论
     */
    @FormUrlEncoded
    @POST("app/music/comment/commentFindByPage")
    suspend fun findCommentsByPage(
        @Field("musicId") musicId: Long,
        @Field("current") current: Long,
        @Field("size") size: Long
    ): BaseResponse<PageResponse<MusicAndCommentDTO>>
}
