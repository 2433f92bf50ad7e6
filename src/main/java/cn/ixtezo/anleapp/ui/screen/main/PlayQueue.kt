package cn.ixtezo.anleapp.ui.screen.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

/**
 * 播放队列：当前歌曲高亮，点击播放该首。同一首歌可在队列里出现多次，所以行的 key 带上下标
 */
@Composable
fun PlayQueue(playerViewModel: PlayerViewModel, modifier: Modifier = Modifier) {
    val uiState by playerViewModel.uiState.collectAsState()
    val playlist = uiState.playlist
    LazyColumn(modifier) {
        items(playlist.size, key = IndexedItemKey({ index, music -> "$index-${(music as Music).id}" }, playlist)) { index ->
            val music = playlist[index]
            val current = index == uiState.currentIndex
            ListItem(
                headlineContent = {
                    Text(music.name ?: "", color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                },
                supportingContent = { Text(music.singer ?: "") },
                modifier = Modifier.clickable(onClick = PlayAtAction(playerViewModel, index))
            )
        }
    }
}
