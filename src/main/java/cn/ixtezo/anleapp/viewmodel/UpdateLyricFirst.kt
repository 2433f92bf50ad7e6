/*
 * Forwards the lyric text unchanged to PlayerViewModel.updateLyric.
 */
package cn.ixtezo.anleapp.viewmodel

internal fun PlayerViewModel.updateLyricFirst(lyric: String) {
    updateLyric(lyric)
}
