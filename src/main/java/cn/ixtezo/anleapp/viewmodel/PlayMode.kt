package cn.ixtezo.anleapp.viewmodel

/**
 * 播放模式
 */
enum class PlayMode {
    /**
     * Entry order sets each ordinal, so reordering changes ordinal values.
     */
    SEQUENCE,  // 顺序播放
    SINGLE,    // 单曲循环
    RANDOM     // 随机播放
}
