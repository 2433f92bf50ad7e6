/*
 * The click handler paired with SelectAllIcon, using the same count test to decide between
 * clearing the selection and selecting every song.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.ixtezo.anleapp.viewmodel.AllMusicUiState

class ToggleSelectAll(private val selectedMusics: MutableState<Set<Int>>, private val uiState: State<AllMusicUiState>) : () -> Unit {

    override fun invoke() {
            // Five songs with ids 1 to 5 are selected as {1,2,3,4,5}. The next call then sees 5 ==
            // 5 and clears the set.
            if (selectedMusics.value.size == uiState.value.musics.size) {
                // 取消全选
                selectedMusics.value = emptySet()
            } else {
                // 全选所有音乐，使用音乐的唯一ID
                selectedMusics.value = uiState.value.musics.mapNotNull { it.id }.toSet()
            }
        }
    }
