/*
 * Records which of a song's audio, lyric and image caches are present; isFullyCached is true only
 * when all three are.
 */
package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.Music

/**
 * 一首歌的离线缓存情况
 */
data class OfflineMusicItem(
    val music: Music,
    val audioCached: Boolean,
    val lyricCached: Boolean,
    val imageCached: Boolean
) {
    val isFullyCached: Boolean get() = audioCached && lyricCached && imageCached
}
