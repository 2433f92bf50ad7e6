/*
 * Browses singers in two levels: a list of singers, then the paged songs of the one chosen, both
 * driven by SingerViewModel's uiState. selectedSinger decides which level is shown. The back arrow
 * and the system back gesture both call backToSingerList, but only while a singer is selected. The
 * song list asks for the next page when its last item becomes visible, and checks again each time
 * the list grows. The play and shuffle buttons pass on only the songs loaded so far.
 */
package cn.ixtezo.anleapp.ui.screen.singer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.component.CoverImage
import cn.ixtezo.anleapp.ui.screen.home.MusicListItem
import cn.ixtezo.anleapp.viewmodel.SingerViewModel

/**
 * 歌手：歌手列表，点选后分页显示该歌手的歌曲
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SingerScreen(
    onMusicClick: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit,
    onShufflePlay: (List<Music>) -> Unit,
    viewModel: SingerViewModel = appViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // null means the singer list is showing. A non-null value is both the title text and the
    // switch to the song list.
    val selectedSinger = uiState.selectedSinger

    // Enabled only while a singer is selected. On the singer list, the back event is left to
    // whatever handles it further up.
    BackHandler(enabled = selectedSinger != null) { viewModel.backToSingerList() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(selectedSinger ?: "歌手", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    if (selectedSinger != null) {
                        // This icon exists only while a singer is selected, so it always leads
                        // back to the list.
                        IconButton(onClick = { viewModel.backToSingerList() }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The error text sits above both levels and shows whichever one is active.
            uiState.errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
            }
            if (selectedSinger == null) {
                // The spinner replaces the list only when no singers are loaded yet. A reload with
                // singers already present keeps showing them instead of blanking the screen.
                if (uiState.isLoadingSingers && uiState.singers.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Each row is a Music item standing for its singer. A row whose singer is
                        // null shows empty text and does nothing when clicked.
                        items(uiState.singers) { music ->
                            ListItem(
                                headlineContent = { Text(music.singer ?: "") },
                                leadingContent = { CoverImage(music, Modifier.size(48.dp)) },
                                modifier = Modifier.clickable { music.singer?.let { viewModel.selectSinger(it) } }
                            )
                        }
                    }
                }
            } else {
                // The song list receives plain values and lambdas rather than the view model, so
                // paging is requested only through onLoadMore.
                SingerMusicList(
                    musics = uiState.singerMusics,
                    isLoading = uiState.isLoadingMusics,
                    onMusicClick = onMusicClick,
                    onPlayAll = onPlayAll,
                    onShufflePlay = onShufflePlay,
                    onLoadMore = { viewModel.loadMore() }
                )
            }
        }
    }
}

/** 歌手的歌曲：播放全部、随机播放，滚到末尾时加载下一页 */
@Composable
private fun SingerMusicList(
    musics: List<Music>,
    isLoading: Boolean,
    onMusicClick: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit,
    onShufflePlay: (List<Music>) -> Unit,
    onLoadMore: () -> Unit
) {
    val listState = rememberLazyListState()
    // derivedStateOf over layoutInfo means readers see only flips of this Boolean, not every
    // scroll frame. For example, with 20 songs and no spinner, totalItemsCount is 20, and
    // reachedEnd turns true once index 19 is visible.
    val reachedEnd by remember {
        derivedStateOf {
            val info = listState.layoutInfo
            // The totalItemsCount > 0 guard keeps an empty list from counting as the end. If
            // nothing is visible, the `?: 0` fallback meets the test only when there is a single
            // item.
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 1
        }
    }
    // Keying on musics.size re-runs the check after a page arrives. If the new page still fits on
    // screen, reachedEnd stays true, and only the size change triggers the next load; without that
    // key the effect would not fire again.
    LaunchedEffect(reachedEnd, musics.size) {
        if (reachedEnd) onLoadMore()
    }
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Passes the songs loaded so far, not every song the singer may have on the server; the
        // same holds for shuffle below.
        Button(onClick = { onPlayAll(musics) }) {
            Icon(Icons.Default.PlayArrow, contentDescription = null)
            Text("播放全部")
        }
        OutlinedButton(onClick = { onShufflePlay(musics) }) {
            Icon(Icons.Default.Shuffle, contentDescription = null)
            Text("随机播放")
        }
    }
    LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
        items(musics) { music ->
            MusicListItem(music) { onMusicClick(music) }
        }
        // While loading, the spinner is an extra list item. It counts toward totalItemsCount, so
        // it moves the index at which reachedEnd is reached.
        if (isLoading) {
            item {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            }
        }
    }
}
