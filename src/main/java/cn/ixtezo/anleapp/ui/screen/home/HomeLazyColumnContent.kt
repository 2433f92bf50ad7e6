/*
 * Builds the home screen's scrolling list as a function applied to a LazyListScope. Its invoke
 * adds, in order, a hot-music header, a horizontal hot-music row, a spacer, a new-music title, and
 * one row per new song. Every action receives songs from the shared uiState and hands them to the
 * supplied play callbacks.
 */
package cn.ixtezo.anleapp.ui.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.HomeUiState

internal class HomeLazyColumnContent(
    private val onPlayAll: (List<Music>) -> Unit,
    private val uiState: State<HomeUiState>,
    private val onShufflePlay: (List<Music>) -> Unit,
    private val onPlayMusic: (Music) -> Unit,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            HomeScreenHotMusicHeader(onPlayAll, uiState, onShufflePlay).run { invoke() }
        }

        lazyColumn.item {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = HomeScreenHotMusicRow(uiState, onPlayMusic),
            )
        }

        lazyColumn.item {
            HomeSectionSpacer()
        }

        lazyColumn.item {
            SectionTitle(
                title = "新歌推荐",
                onPlayAll = { onPlayAll(uiState.value.newMusic) },
                onShufflePlay = { onShufflePlay(uiState.value.newMusic) },
            )
        }

        // The list is read when invoke runs, so an empty newMusic list leaves only the section
        // title.
        lazyColumn.items(uiState.value.newMusic) { music ->
            MusicListItem(
                music = music,
                onClick = { onPlayMusic(music) },
            )
        }
    }
}
