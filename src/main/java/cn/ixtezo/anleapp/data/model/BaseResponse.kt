package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 后端统一响应
 */
data class BaseResponse<T>(
    @SerializedName("success")
    val isSuccess: Boolean = false,

    @SerializedName("data")
    val data: T? = null,

    @SerializedName("msg")
    val msg: String? = null,

    @SerializedName("message")
    val message: String? = null
)

/**
 * 分页数据
 */
data class PageResponse<T>(
    @SerializedName("records")
    val records: List<T> = emptyList(),

    @SerializedName("total")
    val total: Long = 0
)

/**
 * 首页数据：热门音乐与新歌
 */
data class HomeData(
    @SerializedName("hotMusic")
    val hotMusic: List<Music> = emptyList(),

    @SerializedName("newMusic")
    val newMusic: List<Music> = emptyList()
)
