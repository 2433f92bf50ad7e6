/*
 * Shows the music library from AllMusicViewModel as letter-grouped sections, with a singer filter
 * row, play and shuffle buttons, pull-to-refresh and a side alphabet index that scrolls the list
 * while dragged. Screen-local state lives in MutableState holders that are passed into helper
 * objects, which read and write them when invoked. That state covers search mode, the query,
 * multi-select, selected ids, the dialog flag, the index highlight and the index's measured
 * height. Multi-select is entered from the checklist button or through SelectMusicClick. The
 * add-to-collection dialog then sends every selected id to CollectionViewModel under the chosen or
 * newly typed collection name. getLetterAtPosition turns a touch y on the index into a letter by
 * splitting the measured index height evenly.
 */
package cn.ixtezo.anleapp.ui.screen.allmusic

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.TravelExplore
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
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
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.component.CoverImage
import cn.ixtezo.anleapp.viewmodel.AllMusicViewModel
import cn.ixtezo.anleapp.viewmodel.CollectionViewModel

/**
 * 全部音乐：按首字母分组的列表、右侧字母索引、歌手筛选、搜索与多选加入合集
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllMusicScreen(
    onBackClick: () -> Unit,
    onMusicClick: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit = EmptyMusicListAction,
    onShufflePlay: (List<Music>) -> Unit = EmptyMusicListAction,
    isVip: Boolean,
    onNavigateToSearch: () -> Unit = EmptyAction,
    viewModel: AllMusicViewModel = appViewModel(),
    collectionViewModel: CollectionViewModel = appViewModel()
) {
    // Kept as a State holder rather than delegated with by, so helpers such as ToggleSelectAll and
    // LetterSectionsBuilder receive the holder and read the latest value when they run.
    val uiState = viewModel.uiState.collectAsState()
    val collectionState = collectionViewModel.uiState.collectAsState()
    val isSearchMode = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val isMultiSelectMode = remember { mutableStateOf(false) }
    // Holds Music.id values, not Music objects, so a song whose id is null can never be selected.
    val selectedMusics = remember { mutableStateOf(emptySet<Int>()) }
    val showCollectionDialog = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val hapticFeedback = LocalHapticFeedback.current
    // The letter currently under the finger on the index; the index Text matching it is drawn in
    // the primary colour.
    val currentLetter = remember { mutableStateOf<Char?>(null) }
    val isDragging = remember { mutableStateOf(false) }
    // Pixel height of the index column, written by onSizeChanged. It stays 0 until the first
    // layout, and getLetterAtPosition returns null while it is 0.
    val contentHeight = remember { mutableStateOf(0) }
    val lastSelectedLetter = remember { mutableStateOf<Char?>(null) }

    // 搜索框出现后再把焦点移进去
    LaunchedEffect(isSearchMode.value) {
        if (isSearchMode.value) focusRequester.requestFocus()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AllMusicTopBarTitle(focusRequester, isSearchMode, searchQuery, viewModel, isMultiSelectMode, selectedMusics)() },
                navigationIcon = { AllMusicNavigationIcon(viewModel, onBackClick, isSearchMode, searchQuery, isMultiSelectMode, selectedMusics)() },
                actions = {
                    if (!isSearchMode.value) {
                        // Both search buttons are hidden while search mode is on; this one only
                        // flips the flag, and the effect above then moves focus.
                        IconButton(onClick = { isSearchMode.value = true }) {
                            Icon(Icons.Default.Search, contentDescription = "搜索")
                        }
                        IconButton(onClick = onNavigateToSearch) {
                            Icon(Icons.Default.TravelExplore, contentDescription = "在线搜索")
                        }
                    }
                    if (isMultiSelectMode.value) {
                        // ToggleSelectAll gets the selection holder and the state holder rather
                        // than their values, so it decides from the list as it is at click time.
                        IconButton(onClick = ToggleSelectAll(selectedMusics, uiState)) {
                            SelectAllIcon(selectedMusics, uiState)()
                        }
                        IconButton(onClick = { showCollectionDialog.value = true }) {
                            Icon(Icons.Default.PlaylistAdd, contentDescription = "添加到合集")
                        }
                    }
                    IconButton(onClick = {
                        isMultiSelectMode.value = !isMultiSelectMode.value
                        selectedMusics.value = emptySet()
                    }) {
                        // The click on this button flips multi-select and always empties the
                        // selection, so both entering and leaving the mode start with nothing
                        // selected.
                        Icon(Icons.Default.Checklist, contentDescription = "多选")
                    }
                }
            )
        }
    ) { padding ->
        val state = uiState.value
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The singer filter row is left out entirely when the ViewModel reports no singers.
            if (state.singers.isNotEmpty()) {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A chip shows as selected only when its singer is non-null and equals
                    // state.selectedSinger. A null-singer chip, labelled with an empty string,
                    // therefore never appears selected, yet tapping it still passes null to
                    // selectSinger.
                    items(state.singers) { singer ->
                        FilterChip(
                            selected = singer.singer != null && singer.singer == state.selectedSinger,
                            onClick = { viewModel.selectSinger(singer.singer) },
                            label = { Text(singer.singer ?: "") }
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Play all and shuffle both pass state.musics unchanged; any shuffling is left to
                // the onShufflePlay callback.
                Button(onClick = { onPlayAll(state.musics) }) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                    Text("播放全部")
                }
                OutlinedButton(onClick = { onShufflePlay(state.musics) }) {
                    Icon(Icons.Default.Shuffle, contentDescription = null)
                    Text("随机播放")
                }
            }
            PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = { viewModel.refreshMusic() },
                modifier = Modifier.fillMaxSize()
            ) {
                // The spinner and the error block appear only while no songs are loaded. Once
                // state.musics has entries, a later reload or error keeps showing the existing
                // list, with PullToRefreshBox indicating the refresh.
                when {
                    state.isLoading && state.musics.isEmpty() ->
                        CircularProgressIndicator(Modifier.align(Alignment.Center))
                    state.error != null && state.musics.isEmpty() -> Column(
                        Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(state.error, color = MaterialTheme.colorScheme.error)
                        Button(onClick = { viewModel.refreshMusic() }) { Text("重试") }
                    }
                    else -> Row(Modifier.fillMaxSize()) {
                        LazyColumn(
                            state = listState,
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                            content = LetterSectionsBuilder(uiState, onMusicClick, isMultiSelectMode, selectedMusics)
                        )
                        // 每个字母的标题在列表中的位置：之前所有标题与歌曲的个数
                        val letterIndexMap = remember(state.groupedMusics) {
                            // Example: for group A with 3 songs and group B with 2, A maps to 0
                            // and B to 4 (header A is item 0, its songs are 1–3, header B is item
                            // 4). This lines up with the list only while LetterSectionsBuilder
                            // emits one header item followed by one item per song, group by group,
                            // in the same order. The map is rebuilt only when groupedMusics
                            // changes.
                            var index = 0
                            buildMap {
                                state.groupedMusics.forEach { (letter, musics) ->
                                    put(letter, index)
                                    index += 1 + musics.size
                                }
                            }
                        }
                        val letters = state.availableLetters
                        BoxWithConstraints(
                            modifier = Modifier.fillMaxHeight().width(24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            if (letters.isNotEmpty()) {
                                // 每个字母同高（整像素），触点的 y 才能按高度均分换算成字母
                                val density = LocalDensity.current
                                // The available pixel height is divided by the letter count with
                                // integer division, then capped at 18dp rounded to whole pixels.
                                // For example, 520 px for 26 letters gives 20 px each, while at 2x
                                // density the cap is 36 px, so 10 letters in 1000 px get 36 px
                                // each.
                                val letterHeight = with(density) {
                                    minOf(constraints.maxHeight / letters.size, 18.dp.roundToPx()).toDp()
                                }
                                // The column is letters.size × letterHeight tall; onSizeChanged
                                // stores that height in contentHeight for the position-to-letter
                                // conversion.
                                Column(
                                    modifier = Modifier
                                        .onSizeChanged { contentHeight.value = it.height }
                                        .pointerInput(letters, letterIndexMap) {
                                            // pointerInput is keyed on letters and letterIndexMap,
                                            // so the gesture block restarts with fresh values
                                            // whenever either changes instead of scrolling with an
                                            // old map.
                                            awaitPointerEventScope {
                                                // LetterScrollAction is built from the index map,
                                                // the highlight state, the coroutine scope and
                                                // listState. The drag handler receives it together
                                                // with the dragging flag, the letters and the shared
                                                // height and last-letter holders.
                                                handleAlphabetDrag(
                                                    LetterScrollAction(letterIndexMap, currentLetter, scope, listState),
                                                    hapticFeedback,
                                                    isDragging,
                                                    letters,
                                                    contentHeight,
                                                    lastSelectedLetter
                                                )
                                            }
                                        }
                                ) {
                                    // Each letter gets exactly letterHeight, which keeps the even
                                    // split used by getLetterAtPosition aligned with what is
                                    // drawn.
                                    letters.forEach { letter ->
                                        Text(
                                            text = letter.toString(),
                                            modifier = Modifier.height(letterHeight).width(24.dp),
                                            textAlign = TextAlign.Center,
                                            fontSize = 11.sp,
                                            color = if (letter == currentLetter.value) MaterialTheme.colorScheme.primary
                                            else MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // newName is remembered inside this branch, so it is forgotten when the dialog closes and
    // every opening starts with an empty field.
    if (showCollectionDialog.value) {
        val newName = remember { mutableStateOf("") }
        // Makes one addToCollection call per selected id, then closes the dialog, leaves
        // multi-select and clears the selection. With nothing selected it makes no calls but still
        // closes everything.
        val onSelect: (String) -> Unit = { name ->
            selectedMusics.value.forEach { musicId -> collectionViewModel.addToCollection(musicId, name) }
            showCollectionDialog.value = false
            isMultiSelectMode.value = false
            selectedMusics.value = emptySet()
        }
        AlertDialog(
            onDismissRequest = { showCollectionDialog.value = false },
            title = { Text("添加到合集") },
            text = {
                Column {
                    // Each existing collection name is a tappable row that runs onSelect with that
                    // name through SelectCollectionAction.
                    collectionState.value.collectionNames.forEach { name ->
                        Text(
                            text = name,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = SelectCollectionAction(onSelect, name))
                                .padding(vertical = 12.dp)
                        )
                    }
                    // Every keystroke updates newName and recomposes the dialog. The confirm
                    // button is therefore rebuilt each time, with CreateCollectionAction receiving
                    // the current text and onSelect.
                    OutlinedTextField(
                        value = newName.value,
                        onValueChange = { newName.value = it },
                        label = { Text("新合集名称") },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = CreateCollectionAction(newName.value, onSelect)) { Text("新建并添加") }
            },
            dismissButton = {
                TextButton(onClick = { showCollectionDialog.value = false }) { Text("取消") }
            }
        )
    }
}

/** 字母分组标题 */
@Composable
internal fun LetterHeader(letter: Char) {
    Text(
        text = letter.toString(),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.primary
    )
}

/** 歌曲行：点击播放（多选时切换选中），长按进入多选 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MusicItem(
    music: Music,
    isMultiSelectMode: Boolean,
    isSelected: Boolean,
    onPlayMusic: () -> Unit,
    onSelectMusic: () -> Unit
) {
    // The subtitle joins whichever of singer and album are non-null with " · ", so it is empty
    // when both are null; a null name shows an empty headline.
    ListItem(
        headlineContent = { Text(music.name ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = { Text(listOfNotNull(music.singer, music.album).joinToString(" · "), maxLines = 1) },
        leadingContent = {
            if (isMultiSelectMode) {
                // onCheckedChange is null, so the checkbox takes no clicks of its own and toggling
                // goes through the row's click handler.
                Checkbox(checked = isSelected, onCheckedChange = null)
            } else {
                CoverImage(music, Modifier.size(48.dp))
            }
        },
        modifier = Modifier.combinedClickable(onClick = onPlayMusic, onLongClick = onSelectMusic)
    )
}

/** 点击歌曲：多选模式下切换该歌曲的选中状态，否则播放 */
internal class PlayMusicClick(
    private val music: Music,
    private val onPlayMusic: (Music) -> Unit,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedMusics: MutableState<Set<Int>>
) : () -> Unit {
    /**
     * In multi-select, a song with a null id is ignored. Otherwise its id is removed if present or
     * added if absent, and a new Set is assigned so Compose sees the change. Outside multi-select
     * the song is played.
     */
    override fun invoke() {
        if (isMultiSelectMode.value) {
            val id = music.id ?: return
            // Example: with selection {3, 7}, tapping song 7 gives {3}, and tapping song 9 gives
            // {3, 7, 9}.
            selectedMusics.value = if (id in selectedMusics.value) selectedMusics.value - id else selectedMusics.value + id
        } else {
            onPlayMusic(music)
        }
    }
}

/** 长按歌曲：进入多选模式并选中该歌曲 */
internal class SelectMusicClick(
    private val music: Music,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedMusics: MutableState<Set<Int>>
) : () -> Unit {
    /**
     * Turns multi-select on even when the song has no id, in which case nothing is added; adding
     * an id that is already selected leaves the set unchanged.
     */
    override fun invoke() {
        isMultiSelectMode.value = true
        music.id?.let { selectedMusics.value = selectedMusics.value + it }
    }
}

/** 字母索引中 y 处的字母：索引高度按字母个数均分；没有字母、尚未量出高度或 y 越界时为 null */
internal fun getLetterAtPosition(letters: List<Char>, contentHeight: MutableState<Int>, y: Float): Char? {
    // Each letter gets contentHeight / letters.size pixels. With a 520 px index and 26 letters a
    // slice is 20 px, so y = 45 gives index 2, the third letter. A y at or past the bottom, such
    // as 520, gives index 26, which getOrNull turns into null.
    if (letters.isEmpty() || contentHeight.value <= 0 || y < 0f) return null
    val index = (y / (contentHeight.value.toFloat() / letters.size)).toInt()
    return letters.getOrNull(index)
}
