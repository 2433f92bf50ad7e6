/*
 * Renders a compact playback bar from PlayerViewModel's state: title and singer, plus play/pause,
 * next and queue buttons. Tapping the bar itself opens the full player.
 */
package cn.ixtezo.anleapp.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

/**
 * 底部迷你播放器：没有歌曲时不显示；点击打开播放页，列表按钮打开播放队列
 */
@Composable
fun MiniPlayer(playerViewModel: PlayerViewModel, onClick: () -> Unit, onShowQueue: () -> Unit) {
    val uiState by playerViewModel.uiState.collectAsState()
    // Returning early composes nothing, so the bar disappears while no song is loaded and
    // reappears once currentMusic is set.
    val music = uiState.currentMusic ?: return
    Surface(tonalElevation = 3.dp, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text all leftover width, keeping the three buttons at the right
            // edge.
            Column(modifier = Modifier.weight(1f)) {
                // Long titles end in an ellipsis; the singer line is only cut to one line.
                Text(music.name ?: "", style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(music.singer ?: "", style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
            // The icon and its description follow isPlaying, so they redraw once the toggle
            // changes the state.
            IconButton(onClick = { playerViewModel.togglePlayPause() }) {
                Icon(
                    if (uiState.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (uiState.isPlaying) "暂停" else "播放"
                )
            }
            // Taps on these buttons go to the buttons and do not open the player page.
            IconButton(onClick = { playerViewModel.playNext() }, content = MiniPlayerIcons.nextIcon)
            IconButton(onClick = onShowQueue, content = MiniPlayerIcons.queueIcon)
        }
    }
}
