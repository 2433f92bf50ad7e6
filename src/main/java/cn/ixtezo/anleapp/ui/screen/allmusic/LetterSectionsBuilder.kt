/*
 * Fills a lazy list with a header item for each letter group in the UI state, followed by that
 * group's music rows. Each row reads the selection and multi-select flags from the shared
 * MutableStates and gets click handlers remembered per music.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.AllMusicUiState

internal class LetterSectionsBuilder(
    private val uiState: State<AllMusicUiState>,
    private val onPlayMusic: (Music) -> Unit,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedMusics: MutableState<Set<Int>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        uiState.value.groupedMusics.forEach { (letter, musics) ->
            lazyListScope.item(key = "header_$letter") {
                LetterHeader(letter = letter)
            }
            
            lazyListScope.items(
                items = musics,
                key = { music -> music.id ?: 0 }
            ) { music ->
                val isSelected = selectedMusics.value.contains(music.id)
                
                MusicItem(
                    music = music,
                    isMultiSelectMode = isMultiSelectMode.value,
                    isSelected = isSelected,
                    onPlayMusic = remember(music, onPlayMusic) {
                        PlayMusicClick(music, onPlayMusic, isMultiSelectMode, selectedMusics)
                    },
                    onSelectMusic = remember(music) {
                        SelectMusicClick(music, isMultiSelectMode, selectedMusics)
                    }
                )
            }
        }
    }
}
