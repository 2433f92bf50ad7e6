/*
 * Picks the top bar title from the same mode flags and in the same order as the back icon: a
 * search field while searching, a count of selected songs while multi-selecting, and a fixed
 * heading otherwise. In search mode, each edit writes the query state and calls
 * viewModel.searchMusic, so filtering happens as the user types. The IME search action and the
 * clear button also call searchMusic. The focusRequester is attached to the field so a caller can
 * request focus once search mode opens.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight

import cn.ixtezo.anleapp.viewmodel.AllMusicViewModel

class AllMusicTopBarTitle(private val focusRequester: FocusRequester, private val isSearchMode: MutableState<Boolean>, private val searchQuery: MutableState<String>, private val viewModel: AllMusicViewModel, private val isMultiSelectMode: MutableState<Boolean>, private val selectedMusics: MutableState<Set<Int>>) {

    @Composable
    operator fun invoke() {
            // Search wins when both flags are set, which matches the order used by the back icon's
            // click handler.
            if (isSearchMode.value) {
                // The field shows searchQuery.value, so text cleared elsewhere, for example by the
                // back icon, shows up here on the next recomposition.
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = {
                        searchQuery.value = it
                        viewModel.searchMusic(it)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    placeholder = { Text("搜索音乐/专辑/艺术家...") },
                    trailingIcon = {
                        if (searchQuery.value.isNotEmpty()) {
                            // The clear button is only composed while the query is non-empty.
                            // Tapping it takes, for example, "abc" to "", and calls
                            // searchMusic("") so the filter is dropped as well.
                            IconButton(onClick = {
                                searchQuery.value = ""
                                viewModel.searchMusic("")
                            }) {
                                Icon(Icons.Default.Clear, "清除搜索")
                            }
                        }
                    },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Search),
                    keyboardActions = androidx.compose.foundation.text.KeyboardActions(
                        onSearch = { viewModel.searchMusic(searchQuery.value) }
                    )
                )
            } else if (isMultiSelectMode.value) {
                // The count is the size of the set of selected ids, so three selected songs show 3
                // and duplicates cannot inflate it.
                Text(
                    text = "已选择 ${selectedMusics.value.size} 首",
                    fontWeight = FontWeight.Bold
                )
            } else {
                // This fallback heading shows when neither mode flag is set.
                Text(
                    text = "全部音乐",
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
