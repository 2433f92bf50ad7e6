/*
 * Holds one comment as deserialized by Gson, together with the song it belongs to: the comment's
 * id, author, text and time string, plus the song's id, name, singer and file names. It builds no
 * URLs itself, and every field may be null.
 */
package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 带评论的音乐信息DTO
 */
data class MusicAndCommentDTO(
    @SerializedName("commentId")
    val commentId: Int? = null,
    
    @SerializedName("userId")
    val userId: Long? = null,
    
    @SerializedName("username")
    val username: String? = null,
    
    @SerializedName("musicId")
    val musicId: Long? = null,
    
    @SerializedName("name")
    val name: String? = null,
    
    @SerializedName("singer")
    val singer: String? = null,
    
    @SerializedName("text")
    val text: String? = null,
    
    @SerializedName("time")
    val time: String? = null,
    
    @SerializedName("filename")
    val filename: String? = null,
    
    @SerializedName("imgs")
    val imgs: String? = null,
    
    @SerializedName("lyric")
    val lyric: String? = null
) {
    /**
     * Returns the comment's id, not musicId, and is null when commentId is absent.
     */
    fun getId(): Int? = commentId
}
