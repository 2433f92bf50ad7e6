/*
 * Runs a search page in two modes: local search, whose results page in as the list reaches its
 * end, and platform search over the platforms picked with the chips. All state lives in
 * SearchViewModel; the screen collects it once and passes the State object to the list builders,
 * so they read the current value. Side effects run in LaunchedEffects: refreshing the platforms
 * that lack a cookie, requesting the next page, and showing one-shot toasts that are cleared
 * afterwards. The keyword field and the search button call searchPlatform, while the online-search
 * row calls search for one platform at a time.
 */
package cn.ixtezo.anleapp.ui.screen.search

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.model.PlatformSong
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.component.CoverImage
import cn.ixtezo.anleapp.ui.screen.home.MusicListItem
import cn.ixtezo.anleapp.viewmodel.SearchViewModel

/**
 * This order sets the order of the chips and online-search buttons; these keys are what
 * selectedPlatforms holds and what platformLabel turns into display names.
 */
private val platforms = listOf("kugou", "netease", "qq")
private val platformLabel = PlatformLabelLookup(mapOf("kugou" to "酷狗", "netease" to "网易云", "qq" to "QQ音乐"))

/**
 * 搜索：本地曲库或所选平台（酷狗、网易云、QQ音乐），以及按平台在线搜索入库
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    onMusicClick: (Music) -> Unit,
    onBackClick: () -> Unit,
    onNavigateToCookieSettings: () -> Unit,
    viewModel: SearchViewModel = appViewModel()
) {
    // Kept as a State rather than delegated with by, so effects and the list builders can read
    // uiState.value when they run instead of the value captured at this composition.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // 本地结果列表的最后一行露出时加载下一页
    val reachedEnd by remember {
        // True once the last visible row is the last item: with 20 items and row 19 visible, 19 >=
        // 19 holds; an empty list is never at the end.
        derivedStateOf {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 1
        }
    }

    // Runs each time the screen enters composition, so the missing-cookie warning is recomputed on
    // every visit.
    LaunchedEffect(Unit) { viewModel.refreshMissingCookiePlatforms() }
    // Also keyed on the result count, so after a page arrives the effect runs again and loads
    // another page if the end is still visible, e.g. when one page does not fill the screen;
    // nothing loads in platform mode.
    LaunchedEffect(reachedEnd, state.searchResults.size) {
        if (reachedEnd && !uiState.value.isPlatformSearch) viewModel.loadMore()
    }
    // Each message is shown once and then cleared, so the key returns to null and an identical
    // later message still raises a new toast.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("搜索", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = state.keyword,
                    onValueChange = { viewModel.updateKeyword(it) },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("歌曲/歌手/专辑") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { viewModel.searchPlatform() })
                )
                // The button and the keyboard search action both call searchPlatform, so they
                // behave the same.
                TextButton(onClick = { viewModel.searchPlatform() }) { Text("搜索") }
            }
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The local chip has no selection of its own: it reads as selected exactly when no
                // platform is selected.
                FilterChip(
                    selected = state.selectedPlatforms.isEmpty(),
                    onClick = { viewModel.selectLocalSearch() },
                    label = { Text("本地") }
                )
                platforms.forEach { platform ->
                    FilterChip(
                        selected = platform in state.selectedPlatforms,
                        onClick = { viewModel.togglePlatform(platform) },
                        label = { Text(platformLabel(platform)) }
                    )
                }
            }
            // The online search fills the local results list, which shows only outside a platform search.
            if (!state.isPlatformSearch) {
                // These buttons fill the local result list, so they are hidden in platform mode,
                // where that list is not shown.
                Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp)) {
                    platforms.forEach { platform ->
                        TextButton(onClick = { viewModel.search(platform) }) { Text("在线搜索：${platformLabel(platform)}") }
                    }
                }
            }
            // Lists the display labels of platforms lacking a cookie, joined with the Chinese
            // enumeration comma, next to a button that opens the cookie settings screen.
            if (state.missingCookiePlatforms.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "未配置Cookie：" + state.missingCookiePlatforms.joinToString("、") { platformLabel(it) },
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.weight(1f)
                    )
                    Button(onClick = onNavigateToCookieSettings) { Text("去设置") }
                }
            }
            // One progress bar covers local, online and platform searches alike, since it follows
            // only isSearching.
            if (state.isSearching) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp))
            }
            // Only the local list gets listState, so reachedEnd and paging follow the local
            // results alone, and the platform list starts at the top each time it appears.
            if (state.isPlatformSearch) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    content = PlatformSongsContent(uiState, onMusicClick, viewModel)
                )
            } else {
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    content = SearchResultsContent(uiState, onMusicClick)
                )
            }
        }
    }
}

/** 本地搜索结果行 */
@Composable
internal fun SearchMusicItem(music: Music, onClick: () -> Unit) = MusicListItem(music, onClick)

/** 平台搜索结果行：点击试听，右侧下载入库 */
@Composable
internal fun PlatformMusicItem(song: PlatformSong, isDownloaded: Boolean, onClick: () -> Unit, onAction: () -> Unit) {
    // The supporting line keeps only non-null parts joined by " · ", e.g. a singer, no album and a
    // platform give two parts; the cover converts the song with toMusic so CoverImage can be
    // reused, and a downloaded song shows a fixed check icon with no download action.
    ListItem(
        headlineContent = { Text(song.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = {
            Text(listOfNotNull(song.singer, song.album, song.platform?.let { platformLabel(it) }).joinToString(" · "), maxLines = 1)
        },
        leadingContent = { CoverImage(song.toMusic(), Modifier.size(48.dp)) },
        trailingContent = {
            if (isDownloaded) {
                Icon(Icons.Default.Done, contentDescription = "已下载")
            } else {
                IconButton(onClick = onAction) { Icon(Icons.Default.Download, contentDescription = "下载") }
            }
        },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
