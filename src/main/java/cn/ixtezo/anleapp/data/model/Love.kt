/*
 * Models favourite records and favourite-plus-music rows from the server. Love carries both field
 * spellings, so one request type serves the player's liked list and named collections.
 * MusicAndLoveDTO converts back into a playable Music.
 */
package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 收藏：id/name 为音乐 id 与歌单名（播放器的「我的喜欢」），musicId/collectionName 为合集里的写法
 */
data class Love(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("loveId")
    val loveId: Int? = null,

    @SerializedName("userId")
    val userId: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("collectionName")
    val collectionName: String? = null,

    @SerializedName("musicId")
    val musicId: Int? = null,

    @SerializedName("isUserLove")
    val isUserLove: Int? = null
)

/**
 * 带收藏信息的音乐DTO：id 为音乐 id，loveId 为收藏记录 id
 */
data class MusicAndLoveDTO(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("loveId")
    val loveId: Int? = null,

    @SerializedName("collectionName")
    val collectionName: String? = null,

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

    @SerializedName("imgs")
    val imgs: String? = null
) {
    /**
     * Copies only the music fields, so id stays the music id while loveId and collectionName are
     * dropped. Music fields not passed keep their defaults.
     */
    fun toMusic(): Music = Music(
        id = id,
        name = name,
        singer = singer,
        album = album,
        filename = filename,
        remoteImg = remoteImg,
        lyric = lyric,
        imgs = imgs
    )
}
