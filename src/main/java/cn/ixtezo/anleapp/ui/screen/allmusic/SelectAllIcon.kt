/*
 * Shows the select-all checkbox state. It is checked when the number of selected ids equals the
 * number of songs in the UI state, and unchecked otherwise. Both values are read through State, so
 * the icon recomposes when either the selection or the list changes.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cn.ixtezo.anleapp.viewmodel.AllMusicUiState

class SelectAllIcon(private val selectedMusics: MutableState<Set<Int>>, private val uiState: State<AllMusicUiState>) {

    @Composable
    operator fun invoke() {
            // Only the counts are compared, not the ids themselves. With an empty list and an
            // empty selection, 0 == 0, so the icon shows as checked.
            Icon(
                imageVector = if (selectedMusics.value.size == uiState.value.musics.size)
                    Icons.Default.CheckBox
                else
                    Icons.Default.CheckBoxOutlineBlank,
                contentDescription = "全选"
            )
        }
    }
