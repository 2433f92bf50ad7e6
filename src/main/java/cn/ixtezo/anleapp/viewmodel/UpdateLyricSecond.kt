package cn.ixtezo.anleapp.viewmodel

/**
 * Does the same as updateLyricFirst, passing the lyric to updateLyric.
 */
internal fun PlayerViewModel.updateLyricSecond(lyric: String) {
    updateLyric(lyric)
}
