package cn.ixtezo.anleapp.ui.screen.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.component.CoverImage
import cn.ixtezo.anleapp.viewmodel.HomeViewModel

/**
 * 首页：热门音乐横向卡片与新歌推荐列表
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onMusicClick: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit = HomeScreenEmptyMusicListAction,
    onShufflePlay: (List<Music>) -> Unit = HomeScreenEmptyMusicListAction,
    onNavigateToAllMusic: () -> Unit = HomeScreenEmptyAction,
    onNavigateToSearch: () -> Unit = HomeScreenEmptyAction,
    viewModel: HomeViewModel = appViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("安乐云音乐", fontWeight = FontWeight.Bold) },
                actions = { HomeScreenTopBarActions(onNavigateToSearch, viewModel).run { invoke() } }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onNavigateToAllMusic,
                icon = { Icon(Icons.Default.LibraryMusic, contentDescription = null) },
                text = { Text("全部音乐") }
            )
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            val state = uiState.value
            when {
                state.isLoading && state.hotMusic.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                state.error != null && state.hotMusic.isEmpty() -> Column(
                    Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(state.error, color = MaterialTheme.colorScheme.error)
                    Button(onClick = { viewModel.refresh() }) { Text("重试") }
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = HomeLazyColumnContent(onPlayAll, uiState, onShufflePlay, onMusicClick)
                )
            }
        }
    }
}

/** 分区标题：标题加「播放全部」「随机播放」 */
@Composable
internal fun SectionTitle(title: String, onPlayAll: () -> Unit, onShufflePlay: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        IconButton(onClick = onPlayAll) { Icon(Icons.Default.PlayArrow, contentDescription = "$title 播放全部") }
        IconButton(onClick = onShufflePlay) { Icon(Icons.Default.Shuffle, contentDescription = "$title 随机播放") }
    }
}

/** 热门音乐卡片 */
@Composable
internal fun HotMusicCard(music: Music, onClick: () -> Unit) {
    Column(modifier = Modifier.width(120.dp).clickable(onClick = onClick)) {
        CoverImage(music, Modifier.size(120.dp))
        Text(music.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
        Text(music.singer ?: "", maxLines = 1, style = MaterialTheme.typography.bodySmall)
    }
}

/** 歌曲列表行 */
@Composable
internal fun MusicListItem(music: Music, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(music.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = { Text(listOfNotNull(music.singer, music.album).joinToString(" · "), maxLines = 1) },
        leadingContent = { CoverImage(music, Modifier.size(48.dp)) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

/** 热门与新歌之间的留白 */
@Composable
internal fun HomeSectionSpacer() {
    Spacer(Modifier.height(16.dp))
}
