/*
 * Letter callback that marks the letter as current and animates the lazy list to that letter's
 * index in letterIndexMap.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LetterScrollAction(
    private val letterIndexMap: Map<Char, Int>,
    private val currentLetter: MutableState<Char?>,
    private val scope: CoroutineScope,
    private val listState: LazyListState
) : (Char) -> Unit {
    override fun invoke(letter: Char) {
        currentLetter.value = letter
        // Letters missing from the map still become current, but no scroll is launched.
        letterIndexMap[letter]?.let { index ->
            scope.launch {
                listState.animateScrollToItem(index)
            }
        }
    }
}
