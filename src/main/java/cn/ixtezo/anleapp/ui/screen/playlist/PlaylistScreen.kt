/*
 * Shows either the list of local playlists or the songs of one playlist, switching on whether
 * PlaylistViewModel holds a current playlist id. The top bar, the system back button and the body
 * all branch on that id: in list mode back leaves the screen, in detail mode it returns to the
 * list through backToPlaylistList. Create and rename share one dialog whose text lives in the
 * view-model state as newPlaylistName. Every tap only calls a view-model method or the
 * onPlayPlaylist callback, and the screen keeps no state of its own.
 */
package cn.ixtezo.anleapp.ui.screen.playlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.viewmodel.PlaylistViewModel

/**
 * 我的歌单：本地歌单列表（含播放时自动生成的每日歌单），点开显示歌单里的歌曲
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistScreen(
    onNavigateBack: () -> Unit,
    onPlayPlaylist: (List<Music>) -> Unit,
    viewModel: PlaylistViewModel = appViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // Null in list mode or when the id matches no entry in playlists; in that case the delete
    // action in the top bar is not drawn.
    val openPlaylist = uiState.playlists.find { it.id == uiState.currentPlaylistId }
    // Enabled only in detail mode, so system back first returns to the list; in list mode the
    // press passes on to the enclosing navigation.
    BackHandler(enabled = uiState.currentPlaylistId != null) { viewModel.backToPlaylistList() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (uiState.currentPlaylistId == null) "我的歌单" else uiState.currentPlaylistName) },
                navigationIcon = {
                    IconButton(onClick = {
                        if (uiState.currentPlaylistId == null) onNavigateBack() else viewModel.backToPlaylistList()
                    }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    if (uiState.currentPlaylistId == null) {
                        // List mode offers only creation; rename and delete belong to the opened
                        // playlist.
                        IconButton(onClick = { viewModel.showCreateDialog() }) {
                            Icon(Icons.Default.Add, contentDescription = "新建歌单")
                        }
                    } else {
                        // Rename is offered even when openPlaylist is null, because this branch
                        // depends only on currentPlaylistId.
                        IconButton(onClick = { viewModel.showRenameDialog() }) {
                            Icon(Icons.Default.Edit, contentDescription = "重命名")
                        }
                        openPlaylist?.let { playlist ->
                            IconButton(onClick = { viewModel.deletePlaylist(playlist) }) {
                                Icon(Icons.Default.Delete, contentDescription = "删除歌单")
                            }
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // A view-model error is shown above the content of either mode.
            uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            if (uiState.currentPlaylistId == null) {
                // The placeholder sits above an empty LazyColumn rather than replacing it.
                if (uiState.playlists.isEmpty()) Text("暂无歌单", modifier = Modifier.padding(16.dp))
                LazyColumn(Modifier.fillMaxSize()) {
                    // Rows are keyed by playlist id, and LazyColumn requires unique keys, so two
                    // playlists sharing an id would make it throw; tapping a row passes that id to
                    // selectPlaylist.
                    items(uiState.playlists, key = { it.id }) { playlist ->
                        ListItem(
                            headlineContent = { Text(playlist.name) },
                            leadingContent = { Icon(Icons.AutoMirrored.Filled.QueueMusic, contentDescription = null) },
                            trailingContent = {
                                IconButton(onClick = { viewModel.deletePlaylist(playlist) }) {
                                    Icon(Icons.Default.Delete, contentDescription = "删除歌单")
                                }
                            },
                            modifier = Modifier.clickable { viewModel.selectPlaylist(playlist.id) }
                        )
                    }
                }
            } else {
                // The list to play is fetched from the view model at click time, not taken from
                // uiState.songs; the button is disabled while songs is empty.
                Button(
                    onClick = { onPlayPlaylist(viewModel.getCurrentPlaylistMusicList()) },
                    enabled = uiState.songs.isNotEmpty(),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text("播放全部")
                }
                if (uiState.songs.isEmpty()) Text("歌单里还没有歌曲", modifier = Modifier.padding(16.dp))
                LazyColumn(Modifier.fillMaxSize()) {
                    // Song rows are keyed by their own id, which must be unique within the list
                    // for the same reason; the delete icon removes only that song through
                    // removeSong.
                    items(uiState.songs, key = { it.id }) { song ->
                        ListItem(
                            headlineContent = { Text(song.musicName ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            supportingContent = { Text(song.singer ?: "", maxLines = 1) },
                            trailingContent = {
                                IconButton(onClick = { viewModel.removeSong(song) }) {
                                    Icon(Icons.Default.Delete, contentDescription = "移除")
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    // One dialog serves both flows; creating is true whenever the create flag is set, so if both
    // flags were set the create actions would win for dismiss, confirm and cancel.
    if (uiState.showCreateDialog || uiState.showRenameDialog) {
        val creating = uiState.showCreateDialog
        // Edits go through updateNewPlaylistName, so the typed name is held in view-model state
        // rather than in the dialog and survives recomposition.
        AlertDialog(
            onDismissRequest = { if (creating) viewModel.hideCreateDialog() else viewModel.hideRenameDialog() },
            title = { Text(if (creating) "新建歌单" else "重命名歌单") },
            text = {
                OutlinedTextField(
                    value = uiState.newPlaylistName,
                    onValueChange = { viewModel.updateNewPlaylistName(it) },
                    label = { Text("歌单名称") },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = { if (creating) viewModel.createPlaylist() else viewModel.renamePlaylist() }) {
                    Text("确定")
                }
            },
            dismissButton = {
                TextButton(onClick = { if (creating) viewModel.hideCreateDialog() else viewModel.hideRenameDialog() }) {
                    Text("取消")
                }
            }
        )
    }
}
