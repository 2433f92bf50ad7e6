/*
 * Lets callers suspend on connectMediaController, returning a MediaController or null.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.media3.session.MediaController

internal suspend fun PlayerViewModel.awaitMediaController(): MediaController? {
    return connectMediaController()
}
