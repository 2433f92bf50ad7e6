/*
 * Holds one song as deserialized by Gson and builds full URLs from its stored names under a
 * caller-given base. The cover and audio getters prefer a ready-made address if one is set;
 * otherwise, like the lyric getter, they join the base, a folder (img, mp3, lrc) and the name.
 * They read only fields, so call order does not matter.
 */
package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName
import java.net.URLEncoder

/**
 * 音乐数据模型
 */
data class Music(
    @SerializedName("id")
    val id: Int? = null,
    
    @SerializedName("name")
    val name: String? = null,
    
    @SerializedName("singer")
    val singer: String? = null,
    
    @SerializedName("album")
    val album: String? = null,
    
    @SerializedName("filename")
    val filename: String? = null,
    
    @SerializedName("remoteImg")
    val remoteImg: String? = null,
    
    @SerializedName("lyric")
    val lyric: String? = null,
    
    @SerializedName("lyricText")
    val lyricText: String? = null,
    
    @SerializedName("imgs")
    val imgs: String? = null,
    
    @SerializedName("playback")
    val playback: Int? = null,
    
    @SerializedName("time")
    val time: Long? = null,
    
    // 显式指定的预览地址，优先于 filename 使用
    val previewUrl: String? = null
) {
    /**
     * 获取封面图片完整URL
     * 优先使用 remoteImg，其次使用 imgs（本地图片）
     */
    fun getCoverUrl(baseUrl: String): String {
        return when {
            // remoteImg is returned as is, without baseUrl.
            !remoteImg.isNullOrEmpty() -> remoteImg
            !imgs.isNullOrEmpty() -> "$baseUrl/img/$imgs"
            else -> ""
        }
    }
    
    /**
     * 获取音频完整URL
     * 优先使用 previewUrl
     * 否则使用 filename 拼出音频资源URL
     */
    fun getAudioUrl(baseUrl: String): String {
        if (!previewUrl.isNullOrEmpty()) {
            return previewUrl
        }
        // URLEncoder does form encoding, which turns spaces into "+", so those become %20 for a
        // URL path: "my song.mp3" gives "my%20song.mp3", while a literal "+" is already %2B and
        // stays intact. A null filename yields "baseUrl/mp3/".
        val encodedFilename = URLEncoder.encode(filename ?: "", "UTF-8").replace("+", "%20")
        return "$baseUrl/mp3/$encodedFilename"
    }
    
    /**
     * 获取歌词完整URL
     */
    fun getLyricUrl(baseUrl: String): String? {
        // Unlike the other getters, a missing lyric name gives null rather than an empty string.
        if (lyric.isNullOrEmpty()) return null
        // 同样处理歌词文件名中的特殊字符
        val encodedLyric = URLEncoder.encode(lyric, "UTF-8").replace("+", "%20")
        return "$baseUrl/lrc/$encodedLyric"
    }
}
