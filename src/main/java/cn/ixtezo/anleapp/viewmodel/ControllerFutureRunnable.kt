/*
 * Passes a finished controller future's result to a suspended coroutine, turning any failure into
 * a null result rather than a thrown exception.
 */
package cn.ixtezo.anleapp.viewmodel

import android.util.Log
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the connected controller, or with null if the future failed.
internal class ControllerFutureRunnable(
    private val future: ListenableFuture<MediaController>,
    private val continuation: CancellableContinuation<MediaController?>
): Runnable {
    override fun run() {
        try {
            // If the future is not yet done, get() blocks; a cancelled future throws here and is
            // caught below.
            val controller = future.get()
            // The isActive check stops a second resume after cancellation.
            if (continuation.isActive) continuation.resume(controller)
        } catch (e: Exception) {
            Log.e("PlayerViewModel", "MediaController future failed", e)
            if (continuation.isActive) continuation.resume(null)
        }
    }
}
