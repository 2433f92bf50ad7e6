/*
 * Adds one HotMusicCard per hot music entry to a lazy list, and its function type lets it be
 * passed where a LazyListScope builder is expected.
 */
package cn.ixtezo.anleapp.ui.screen.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.HomeUiState

/** 热门音乐横向列表 */
internal class HomeScreenHotMusicRow(
    private val uiState: State<HomeUiState>,
    private val onPlayMusic: (Music) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) = with(scope) {
        // The value is read once per call, so the cards reflect the list as it was when the list
        // was built.
        val hotMusic = uiState.value.hotMusic
        items(hotMusic) { music ->
            val onClick = remember(onPlayMusic, music) {
                { onPlayMusic(music) }
            }
            HotMusicCard(music, onClick)
        }
    }
}
