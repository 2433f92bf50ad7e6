package cn.ixtezo.anleapp.viewmodel

import android.util.Log
import androidx.media3.session.MediaController
import com.google.common.util.concurrent.ListenableFuture

// Cancels the pending controller future when the waiting coroutine is cancelled.
internal class CancelFutureHandler(
    private val future: ListenableFuture<MediaController>
): (Throwable?) -> Unit {
    /**
     * The cause is ignored; cancelling a future that already completed has no effect.
     */
    override fun invoke(cause: Throwable?) {
        Log.d("PlayerViewModel", "MediaController connection cancelled")
        // Passing true allows a connection attempt still in progress to be interrupted.
        future.cancel(true)
    }
}
