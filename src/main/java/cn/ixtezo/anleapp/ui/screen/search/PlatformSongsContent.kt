/*
 * Fills a lazy list with the platform song candidates from the search state and marks each one as
 * downloaded or not.
 */
package cn.ixtezo.anleapp.ui.screen.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.SearchUiState
import cn.ixtezo.anleapp.viewmodel.SearchViewModel

internal class PlatformSongsContent(
    private val uiState: State<SearchUiState>,
    private val onPlayMusic: (Music) -> Unit,
    private val viewModel: SearchViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The item lambdas index into this list as read here, so a newer candidates list only
        // shows up on a later invoke.
        val items = uiState.value.candidates
        lazyColumn.items(
            items.size,
            key = null,
            contentType = { null }
        ) { index ->
            val song = items[index]
            // Read when the item composes, matching on songId against the current state.
            val isDownloaded = uiState.value.downloadedIds.contains(song.songId)
            // The remembered click lambda is kept until song or onPlayMusic changes, while
            // onAction is rebuilt each time.
            PlatformMusicItem(
                song = song,
                isDownloaded = isDownloaded,
                onClick = remember(song, onPlayMusic) { { onPlayMusic(song.toMusic()) } },
                onAction = { viewModel.download(song) }
            )
        }
    }
}
