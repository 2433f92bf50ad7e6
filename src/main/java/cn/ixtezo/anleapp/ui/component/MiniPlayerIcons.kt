/*
 * Provides two ready-made composable lambdas that draw the mini player's skip-forward and playlist
 * icons, so callers can pass them straight in as button content. Both take their tint from the
 * theme's onSurfaceVariant colour when they are composed, so they follow the colour scheme in
 * effect where they are invoked.
 */
package cn.ixtezo.anleapp.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FormatListBulleted
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Button icons for MiniPlayer
 */
object MiniPlayerIcons {
    // Icon content for the mini player's "next" and "playlist" buttons
    internal val nextIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.SkipNext,
                    contentDescription = "下一首",
                    modifier = Modifier.size(28.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
    }
    
    /**
     * Sized at 24dp, against 28dp for the next icon; the contentDescription string is what
     * accessibility services announce for this button.
     */
    internal val queueIcon: @Composable () -> Unit = {
                Icon(
                    Icons.Default.FormatListBulleted,
                    contentDescription = "播放列表",
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
    }
}
