/*
 * Fills a lazy list with search results from the UI state and, while loading, adds a spinner row
 * after them.
 */
package cn.ixtezo.anleapp.ui.screen.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.SearchUiState

internal class SearchResultsContent(
    private val uiState: State<SearchUiState>,
    private val onPlayMusic: (Music) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val items = uiState.value.searchResults
        lazyColumn.items(items.size) { index ->
            val music = items[index]
            // The click lambda is remembered per music and callback, so recompositions reuse it.
            SearchMusicItem(music, onClick = remember(music, onPlayMusic) { { onPlayMusic(music) } })
        }
        // The spinner goes last, so with no results it is the only row.
        if (uiState.value.isLoading) {
            lazyColumn.item {
                CircularProgressIndicator()
            }
        }
    }
}
