package cn.ixtezo.anleapp.data.api

import cn.ixtezo.anleapp.data.model.BaseResponse
import cn.ixtezo.anleapp.data.model.HomeData
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.model.PageResponse
import cn.ixtezo.anleapp.data.model.PlatformSong
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 音乐API接口
 */
interface MusicApi {

    /**
     * 根据关键字分页查询歌曲
     */
    @POST("app/music/search")
    suspend fun searchMusic(
        @Query("keyword") keyword: String,
        @Query("current") current: Long,
        @Query("size") size: Long
    ): BaseResponse<PageResponse<Music>>

    /**
     * 随机推荐歌曲
     */
    @POST("app/music/random")
    suspend fun getRandomMusic(
        @Query("size") size: Int
    ): BaseResponse<List<Music>>

    /**
     * 首页推荐数据
     */
    @POST("app/music/home")
    suspend fun getHomeData(
        @Query("size") size: Int
    ): BaseResponse<HomeData>

    /**
     * 获取所有歌手
     */
    @POST("app/music/singers")
    suspend fun getSingers(): BaseResponse<List<Music>>

    /**
     * 获取歌手歌曲
     */
    @POST("app/music/singerMusic")
    suspend fun getSingerMusic(
        @Query("singer") singer: String,
        @Query("current") current: Long,
        @Query("size") size: Long
    ): BaseResponse<PageResponse<Music>>

    /**
     * 音乐详情
     */
    @POST("app/music/detail")
    suspend fun getMusicDetail(
        @Query("id") id: Int
    ): BaseResponse<Music>

    /**
     * 平台音乐搜索
     */
    @POST("app/music/platformSearch")
    suspend fun platformSearch(
        @Header("Cookie") cookie: String,
        @HeaderMap platformCookies: Map<String, String>,
        @Query("keyword") keyword: String,
        @Query("platforms") platforms: List<String>
    ): BaseResponse<List<PlatformSong>>

    /**
     * 平台音乐下载
     */
    @POST("app/music/platformDownload")
    suspend fun platformDownload(
        @Header("Cookie") cookie: String,
        @HeaderMap platformCookies: Map<String, String>,
        @Query("platform") platform: String,
        @Query("songId") songId: String,
        @Query("name") name: String
    ): BaseResponse<Music>

    /**
     * 播放音乐
     */
    @POST("app/music/play")
    suspend fun playMusic(
        @Query("filename") filename: String
    ): BaseResponse<Boolean>

    /**
     * 在线搜索歌曲
     */
    @POST("app/music/searchOnline")
    suspend fun searchOnlineMusic(
        @Header("Cookie") cookie: String,
        @HeaderMap platformCookies: Map<String, String>,
        @Query("musicName") musicName: String,
        @Query("type") type: String? = null
    ): BaseResponse<Boolean>
}
