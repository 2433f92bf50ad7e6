/*
 * Runs an endless gesture loop for an alphabet index strip. Each press and drag reports the letter
 * under the pointer to onLetterSelected with a haptic tick, while isDragging and
 * lastSelectedLetter hold the gesture's progress as shared state.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

internal suspend fun AwaitPointerEventScope.handleAlphabetDrag(
    onLetterSelected: (Char) -> Unit,
    hapticFeedback: HapticFeedback,
    isDragging: MutableState<Boolean>,
    letters: List<Char>,
    contentHeight: MutableState<Int>,
    lastSelectedLetter: MutableState<Char?>,
) {
    while (true) {
        // Accepts the press even if another handler already consumed it, so the strip reacts
        // whenever touched.
        val down = awaitFirstDown(requireUnconsumed = false)
        isDragging.value = true
        // Each gesture starts afresh, so touching the same letter again in a later gesture jumps
        // again.
        lastSelectedLetter.value = null
        
        val letter = getLetterAtPosition(letters, contentHeight, down.position.y)
        // The callback and haptic fire only when the letter changes within the gesture.
        if (letter != null && letter != lastSelectedLetter.value) {
            lastSelectedLetter.value = letter
            onLetterSelected(letter)
            hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
        
        while (isDragging.value) {
            val event = awaitPointerEvent()
            // Only the first change in each event is read.
            val change = event.changes.firstOrNull()
            if (change != null && change.pressed) {
                val dragLetter = getLetterAtPosition(letters, contentHeight, change.position.y)
                if (dragLetter != null && dragLetter != lastSelectedLetter.value) {
                    lastSelectedLetter.value = dragLetter
                    onLetterSelected(dragLetter)
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                }
                // Consuming the move keeps enclosing scroll or gesture handlers from also acting
                // on the drag.
                change.consume()
            } else {
                // A release, or an event with no changes, ends the gesture, and the outer loop
                // waits for the next press.
                isDragging.value = false
            }
        }
    }
}
