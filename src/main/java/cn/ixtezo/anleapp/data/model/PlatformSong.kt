package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 音乐平台（酷狗、网易云、QQ）搜索结果
 */
data class PlatformSong(
    @SerializedName("songId")
    val songId: String? = null,

    @SerializedName("platform")
    val platform: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("singer")
    val singer: String? = null,

    @SerializedName("album")
    val album: String? = null,

    @SerializedName("cover")
    val cover: String? = null,

    @SerializedName("previewUrl")
    val previewUrl: String? = null
) {
    /**
     * 转为可试听的 Music：封面作为 remoteImg，试听地址作为 previewUrl
     */
    fun toMusic(): Music = Music(
        name = name,
        singer = singer,
        album = album,
        remoteImg = cover,
        previewUrl = previewUrl
    )
}
