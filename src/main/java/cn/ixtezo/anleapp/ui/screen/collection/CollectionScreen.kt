/*
 * Shows either the list of the user's collection names or the songs of one named collection,
 * depending on whether collectionName is null, both backed by CollectionViewModel's uiState.
 * Without a logged-in user only a login prompt appears. In detail mode the screen waits for the
 * ViewModel's own first load to settle, then selects the requested collection. It then pages
 * through that collection, requesting the next page whenever the list's footer is composed. The
 * new-collection dialog is driven by showAddDialog and newCollectionName, both held in the
 * ViewModel.
 */
package cn.ixtezo.anleapp.ui.screen.collection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.viewmodel.CollectionUiState
import cn.ixtezo.anleapp.viewmodel.CollectionViewModel

/**
 * 收藏：collectionName 为 null 时是「收藏」页（合集名列表），否则是该合集的歌曲
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionScreen(
    onBackClick: () -> Unit,
    onMusicClick: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit,
    onShufflePlay: (List<Music>) -> Unit,
    onCollectionClick: (String) -> Unit = {},
    collectionName: String? = null,
    viewModel: CollectionViewModel = appViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(collectionName ?: "我的收藏") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    if (collectionName == null && uiState.currentUserId != null) {
                        // New collections can be created only from the name list and only while a
                        // user is logged in.
                        IconButton(onClick = { viewModel.showAddDialog() }) {
                            Icon(Icons.Default.Add, contentDescription = "新建合集")
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The error appears above whichever branch follows, including the login prompt.
            uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            when {
                // A missing user takes precedence over collectionName, so even a detail route
                // shows only the prompt.
                uiState.currentUserId == null -> Text("请先登录", modifier = Modifier.padding(16.dp))
                collectionName == null -> CollectionNameList(uiState.collectionNames, onCollectionClick)
                else -> CollectionDetail(collectionName, uiState, viewModel, onMusicClick, onPlayAll, onShufflePlay)
            }
        }
    }

    // Confirm passes the trimmed name to addNewCollection and then hides the dialog; the screen
    // itself does not check the name.
    if (uiState.showAddDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.hideAddDialog() },
            title = { Text("新建合集") },
            text = {
                OutlinedTextField(
                    value = uiState.newCollectionName,
                    onValueChange = { viewModel.updateNewCollectionName(it) },
                    label = { Text("合集名称") },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.addNewCollection(uiState.newCollectionName.trim())
                    viewModel.hideAddDialog()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { viewModel.hideAddDialog() }) { Text("取消") } }
        )
    }
}

@Composable
private fun CollectionNameList(names: List<String>, onCollectionClick: (String) -> Unit) {
    // An empty list shows a placeholder and returns before any LazyColumn is built.
    if (names.isEmpty()) {
        Text("暂无合集", modifier = Modifier.padding(16.dp))
        return
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(names) { name ->
            ListItem(
                headlineContent = { Text(name) },
                leadingContent = { Icon(Icons.Default.Folder, contentDescription = null) },
                modifier = Modifier.clickable { onCollectionClick(name) }
            )
        }
    }
}

/**
 * Shows one collection's songs with play, shuffle and per-song removal, selecting that collection
 * only after the ViewModel's startup load has settled.
 */
@Composable
private fun CollectionDetail(
    collectionName: String,
    uiState: CollectionUiState,
    viewModel: CollectionViewModel,
    onMusicClick: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit,
    onShufflePlay: (List<Music>) -> Unit
) {
    // The ViewModel loads the first collection by itself when it starts; switching only after that
    // first page has arrived keeps its rows from being mixed into this collection's pages.
    val firstLoadDone = uiState.collectionNames.isNotEmpty() && !uiState.isLoading &&
        (uiState.currentPage > 1 || uiState.error != null)
    // Saved across recreation, so a rotated screen does not select the collection a second time.
    // firstLoadDone becomes true once names are loaded and isLoading is false, and then either
    // currentPage has passed 1 or an error is set.
    var selected by rememberSaveable { mutableStateOf(false) }
    // The effect re-runs whenever firstLoadDone changes, and the selected guard makes
    // selectCollection run at most once for this screen.
    LaunchedEffect(firstLoadDone) {
        if (firstLoadDone && !selected) {
            selected = true
            viewModel.selectCollection(collectionName)
        }
    }
    // Until the selection is made, the ViewModel's rows belong to whatever collection it loaded
    // first, so nothing is shown.
    val songs = if (selected) uiState.collections else emptyList()
    val musics = songs.map { it.toMusic() }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Both buttons stay disabled while there are no songs to play.
        Button(onClick = { onPlayAll(musics) }, enabled = musics.isNotEmpty()) {
            Icon(Icons.Default.PlayArrow, contentDescription = null)
            Text("播放全部")
        }
        // Unlike Play all, this button shuffles the list here before passing it on.
        OutlinedButton(onClick = { onShufflePlay(musics.shuffled()) }, enabled = musics.isNotEmpty()) {
            Icon(Icons.Default.Shuffle, contentDescription = null)
            Text("随机播放")
        }
    }
    // The empty message appears only after selection, with no load running and no error, so it
    // does not flash while the first page is still loading.
    if (selected && songs.isEmpty() && !uiState.isLoading && uiState.error == null) {
        Text("合集里还没有歌曲", modifier = Modifier.padding(16.dp))
    }
    LazyColumn(Modifier.fillMaxSize()) {
        items(songs) { item ->
            ListItem(
                headlineContent = { Text(item.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                supportingContent = { Text(item.singer ?: "", maxLines = 1) },
                trailingContent = {
                    IconButton(onClick = { item.loveId?.let { viewModel.removeFromCollection(it) } }) {
                        // Removal uses the row's loveId; on a row without one, tapping does
                        // nothing.
                        Icon(Icons.Default.Delete, contentDescription = "移除")
                    }
                },
                modifier = Modifier.clickable { onMusicClick(item.toMusic()) }
            )
        }
        // The footer shows while no error is set and at least one of these holds: the collection
        // is not selected yet, a load is running, or more pages exist and at least one row is
        // loaded.
        if (uiState.error == null && (!selected || uiState.isLoading || (uiState.hasMore && songs.isNotEmpty()))) {
            // The LazyColumn composes this item only once it scrolls into view. Its effect, keyed
            // on songs.size, calls loadMore once per list length, so after a page arrives it fires
            // again only if the footer is still visible.
            item {
                // 滚到列表末尾时加载下一页
                if (selected && songs.isNotEmpty()) LaunchedEffect(songs.size) { viewModel.loadMore() }
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
