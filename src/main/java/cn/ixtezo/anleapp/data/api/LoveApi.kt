package cn.ixtezo.anleapp.data.api

import cn.ixtezo.anleapp.data.model.BaseResponse
import cn.ixtezo.anleapp.data.model.Love
import cn.ixtezo.anleapp.data.model.MusicAndLoveDTO
import cn.ixtezo.anleapp.data.model.PageResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 收藏API接口
 */
interface LoveApi {

    /**
     * 新增音乐收藏
     */
    @POST("app/music/love/addLove")
    suspend fun addLove(
        @Body love: Love
    ): BaseResponse<String>

    /**
     * 取消收藏
     */
    @POST("app/music/love/deleteLove")
    suspend fun deleteLove(
        @Body love: Love
    ): BaseResponse<Int>

    /**
     * 根据ID删除收藏
     */
    @POST("app/music/love/loveDropById")
    suspend fun deleteLoveById(
        @Query("id") id: Int
    ): BaseResponse<Int>

    /**
     * 分页收藏列表
     */
    @POST("app/music/love/loveFindByPage")
    suspend fun findLoveByPage(
        @Body love: Love,
        @Query("current") current: Long,
        @Query("size") size: Long
    ): BaseResponse<PageResponse<MusicAndLoveDTO>>

    /**
     * 获取收藏歌单名
     */
    @GET("app/music/love/findCollectionName")
    suspend fun getCollectionNames(
        @Query("userId") userId: Int
    ): BaseResponse<List<String>>
}
