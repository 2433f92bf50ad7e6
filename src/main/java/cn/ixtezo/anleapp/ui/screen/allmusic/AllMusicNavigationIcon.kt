/*
 * Draws the back arrow for the all-music top bar and decides what one tap undoes: it leaves search
 * mode first, then multi-select mode, and navigates back only when neither is active. The modes
 * live in the MutableState holders passed in, so any composable reading those same holders
 * recomposes after a tap.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cn.ixtezo.anleapp.viewmodel.AllMusicViewModel

class AllMusicNavigationIcon(private val viewModel: AllMusicViewModel, private val onNavigateBack: () -> Unit, private val isSearchMode: MutableState<Boolean>, private val searchQuery: MutableState<String>, private val isMultiSelectMode: MutableState<Boolean>, private val selectedMusics: MutableState<Set<Int>>) {

    @Composable
    operator fun invoke() {
            // Search is checked before multi-select, so if both flags are true, one tap only
            // leaves search and a second tap leaves multi-select.
            IconButton(onClick = {
                if (isSearchMode.value) {
                    isSearchMode.value = false
                    searchQuery.value = ""
                    // Emptying the query state alone does not reset the view model's filter, so
                    // searchMusic("") is called to bring the list back in line with the empty
                    // field.
                    viewModel.searchMusic("")
                } else if (isMultiSelectMode.value) {
                    isMultiSelectMode.value = false
                    // The selection is cleared so that entering multi-select again starts with
                    // nothing chosen.
                    selectedMusics.value = emptySet()
                } else {
                    onNavigateBack()
                }
            }) {
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "返回"
                )
            }
        }
    }
