package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 评论
 */
data class Comment(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("userId")
    val userId: Long? = null,

    @SerializedName("musicId")
    val musicId: Long? = null,

    @SerializedName("text")
    val content: String? = null
)
