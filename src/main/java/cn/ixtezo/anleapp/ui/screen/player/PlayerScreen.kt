/*
 * Renders the now-playing screen from two view models: PlayerViewModel state supplies the track,
 * lyrics, position and controls, and PlaylistViewModel state supplies the add-to-playlist dialog.
 * Every button only forwards to a view-model method, and the screen redraws when either collected
 * state changes. The seek bar keeps a local drag value that overrides the reported position while
 * the thumb moves, and turns it into one seekTo call on release. A tab index chooses between the
 * highlighted lyric list and the play queue. The dialog is drawn outside the Scaffold, so it
 * overlays the whole screen.
 */
package cn.ixtezo.anleapp.ui.screen.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.component.CoverImage
import cn.ixtezo.anleapp.ui.screen.main.PlayQueue
import cn.ixtezo.anleapp.viewmodel.PlayMode
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel
import cn.ixtezo.anleapp.viewmodel.PlaylistViewModel

/**
 * 播放页：封面、歌词（当前行高亮）或播放队列、进度条和播放控制
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerScreen(
    playerViewModel: PlayerViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToComment: (Long, String) -> Unit,
    playlistViewModel: PlaylistViewModel = appViewModel()
) {
    // Both flows are collected so that any change in track, position or dialog flag recomposes the
    // screen; music stays null when nothing is loaded, which hides the cover, the three top-bar
    // actions and the dialog.
    val uiState by playerViewModel.uiState.collectAsState()
    val playlistState by playlistViewModel.uiState.collectAsState()
    val music = uiState.currentMusic
    // 0 shows lyrics and 1 shows the queue; remember keeps the choice across recompositions but
    // not across a configuration change.
    var tab by remember { mutableIntStateOf(0) }
    // 拖动进度条时先只改显示的位置，松手后再跳转
    var dragPosition by remember { mutableStateOf<Float?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(music?.name ?: "未在播放", fontWeight = FontWeight.Bold)
                        Text(music?.singer ?: "", style = MaterialTheme.typography.bodySmall)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                actions = {
                    if (music != null) {
                        // The icon follows uiState.isFavorite, so the heart changes only when the
                        // view model updates that flag, not at the moment of the tap.
                        IconButton(onClick = { playerViewModel.toggleFavorite() }) {
                            Icon(
                                if (uiState.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                contentDescription = "收藏"
                            )
                        }
                        // A null id is sent as 0 and a null name as an empty string, so the
                        // comment screen always receives both arguments.
                        IconButton(onClick = { onNavigateToComment((music.id ?: 0).toLong(), music.name ?: "") }) {
                            Icon(Icons.Default.Comment, contentDescription = "评论")
                        }
                        // This only raises the flag in PlaylistViewModel; the dialog itself is
                        // drawn at the end of this function while that flag is set.
                        IconButton(onClick = { playlistViewModel.showAddToPlaylistDialog() }) {
                            Icon(Icons.Default.PlaylistAdd, contentDescription = "添加到歌单")
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            if (music != null) {
                CoverImage(music, Modifier.size(160.dp).align(Alignment.CenterHorizontally))
            }
            TabRow(selectedTabIndex = tab) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("歌词") })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("播放列表") })
            }
            // weight(1f) gives the lyric or queue pane all the height left after the cover, tabs,
            // slider and buttons, so those controls stay pinned at the bottom.
            Column(Modifier.weight(1f)) {
                // The lyric list receives only the line texts and the index reported by the view
                // model; a negative index leaves every line plain and skips scrolling.
                if (tab == 0) LyricList(uiState.parsedLyrics.map { it.text }, uiState.currentLyricIndex)
                else PlayQueue(playerViewModel, Modifier.fillMaxSize())
            }
            // A negative duration counts as 0, so the clamp below and the slider range stay valid.
            val duration = uiState.duration.coerceAtLeast(0)
            // While dragging, the local value wins; otherwise the reported position is clamped
            // into 0..duration, e.g. a position of 5000 with a duration of 3000 shows 3000.
            val position = dragPosition ?: uiState.currentPosition.coerceIn(0, duration).toFloat()
            // onValueChange only moves dragPosition; the single seek happens on release, and
            // resetting to null hands the thumb back to the reported position. With duration 0 the
            // range becomes 0..1, so it is never empty.
            Slider(
                value = position,
                onValueChange = { dragPosition = it },
                onValueChangeFinished = {
                    dragPosition?.let { playerViewModel.seekTo(it.toLong()) }
                    dragPosition = null
                },
                valueRange = 0f..duration.toFloat().coerceAtLeast(1f)
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // Both labels go through formatTime, and the left one follows the drag value live
                // before any seek has happened.
                Text(formatTime(position.toLong()), style = MaterialTheme.typography.bodySmall)
                Text(formatTime(duration), style = MaterialTheme.typography.bodySmall)
            }
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon shows the current mode while switchPlayMode decides the next one; the
                // when has no else branch, so a new PlayMode value must be given an icon here as
                // well.
                IconButton(onClick = { playerViewModel.switchPlayMode() }) {
                    Icon(
                        when (uiState.playMode) {
                            PlayMode.SEQUENCE -> Icons.Default.Repeat
                            PlayMode.SINGLE -> Icons.Default.RepeatOne
                            PlayMode.RANDOM -> Icons.Default.Shuffle
                        },
                        contentDescription = "播放模式"
                    )
                }
                IconButton(onClick = { playerViewModel.playPrevious() }) { Icon(Icons.Default.SkipPrevious, contentDescription = "上一首") }
                // The central button enlarges its icon to 40 dp and swaps both the icon and its
                // spoken description with isPlaying.
                IconButton(onClick = { playerViewModel.togglePlayPause() }) {
                    Icon(
                        if (uiState.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (uiState.isPlaying) "暂停" else "播放",
                        modifier = Modifier.size(40.dp)
                    )
                }
                IconButton(onClick = { playerViewModel.playNext() }) { Icon(Icons.Default.SkipNext, contentDescription = "下一首") }
            }
        }
    }

    // Needs both the flag and a current track, because a tap adds that track; if the track becomes
    // null while the flag is set, the dialog vanishes but the flag keeps its value.
    if (playlistState.showAddToPlaylistDialog && music != null) {
        AlertDialog(
            onDismissRequest = { playlistViewModel.hideAddToPlaylistDialog() },
            title = { Text("添加到歌单") },
            text = {
                LazyColumn {
                    // One row per playlist; a tap calls addMusicToPlaylist with that playlist's id
                    // and the current track, and this screen does not hide the dialog itself
                    // afterwards.
                    items(playlistState.playlists) { playlist ->
                        ListItem(
                            headlineContent = { Text(playlist.name) },
                            modifier = Modifier.clickable {
                                playlistViewModel.addMusicToPlaylist(playlist.id, music)
                            }
                        )
                    }
                }
            },
            confirmButton = { TextButton(onClick = { playlistViewModel.hideAddToPlaylistDialog() }) { Text("取消") } }
        )
    }
}

/** 歌词：当前行高亮并滚动到可见处 */
@Composable
private fun LyricList(lines: List<String>, currentIndex: Int) {
    // With no lines a placeholder is shown and the function returns before creating the list state
    // or the scroll effect.
    if (lines.isEmpty()) {
        Text("暂无歌词", modifier = Modifier.fillMaxWidth().padding(24.dp), textAlign = TextAlign.Center)
        return
    }
    val listState = rememberLazyListState()
    // Keyed on the index, so each new current line restarts the effect and cancels any scroll
    // still animating; any negative index is skipped.
    LaunchedEffect(currentIndex) {
        if (currentIndex >= 0) listState.animateScrollToItem(currentIndex)
    }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        // Only the row whose position equals currentIndex gets the primary color and bold weight.
        itemsIndexed(lines) { index, line ->
            val current = index == currentIndex
            Text(
                line,
                modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                textAlign = TextAlign.Center,
                color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontWeight = if (current) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}

/**
 * Truncates to whole seconds and prints minutes and zero-padded seconds: 125999 ms gives 125 s and
 * "2:05"; minutes never wrap into hours, so 3725000 ms gives "62:05".
 */
private fun formatTime(millis: Long): String {
    val seconds = millis / 1000
    return "%d:%02d".format(seconds / 60, seconds % 60)
}
