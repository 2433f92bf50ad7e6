/*
 * Header item for the hot music section; it gives SectionTitle a play-all and a shuffle callback
 * over the hot music list in the shared UI state.
 */
package cn.ixtezo.anleapp.ui.screen.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.HomeUiState

/** 热门音乐区标题 */
internal class HomeScreenHotMusicHeader(
    private val onPlayAll: (List<Music>) -> Unit,
    private val uiState: State<HomeUiState>,
    private val onShufflePlay: (List<Music>) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Keyed on the State holder, not its value, so the list is read when clicked.
        val playAll = remember(onPlayAll, uiState) {
            { onPlayAll(uiState.value.hotMusic) }
        }
        val shuffle = remember(onShufflePlay, uiState) {
            { onShufflePlay(uiState.value.hotMusic) }
        }
        SectionTitle("热门音乐", playAll, shuffle)
    }
}
