/*
 * Holds the state for a screen that lists every song. On creation it fetches all songs and the
 * singer list from MusicRepository and publishes a single immutable AllMusicUiState through a
 * StateFlow. allMusics holds the fetched list that filtering works from, while musics,
 * groupedMusics and availableLetters are rebuilt whenever the keyword or the selected singer
 * changes. Filtering runs in memory without a new request, whereas refresh fetches again and
 * applies the stored keyword itself. Each update copies the current state, so fields not named in
 * a copy keep their values.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.repository.MusicRepository
import cn.ixtezo.anleapp.util.PinyinUtils
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 所有音乐页面ViewModel
 */
class AllMusicViewModel @Inject constructor(
    private val musicRepository: MusicRepository
) : ViewModel() {

    /**
     * The only writable state; every change replaces the value with a modified copy, and uiState
     * exposes it read-only.
     */
    private val _uiState = MutableStateFlow(AllMusicUiState())
    val uiState: StateFlow<AllMusicUiState> = _uiState.asStateFlow()

    /**
     * Kept outside the UI state so that both filterMusics and refreshMusic can reuse it; an empty
     * string disables keyword matching.
     */
    private var currentKeyword: String = ""

    /**
     * Both loads start at once and write different fields, so neither overwrites the other's
     * results.
     */
    init {
        loadAllMusic()
        loadSingers()
    }
    
    /**
     * 加载歌手列表
     */
    private fun loadSingers() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingSingers = true)
            val result = musicRepository.getSingerList()
            result.onSuccess { singers ->
                _uiState.value = _uiState.value.copy(singers = singers, isLoadingSingers = false)
            }.onFailure {
                // On failure the previous singer list stays and no error is shown; only the
                // loading flag is cleared.
                _uiState.value = _uiState.value.copy(isLoadingSingers = false)
            }
        }
    }
    
    /**
     * 选择/取消选择歌手
     */
    fun selectSinger(singer: String?) {
        // Picking the singer that is already selected clears the selection, so selecting "A" twice
        // ends with null.
        if (singer == _uiState.value.selectedSinger) {
            // 取消选择
            _uiState.value = _uiState.value.copy(selectedSinger = null)
        } else {
            _uiState.value = _uiState.value.copy(selectedSinger = singer)
        }
        // Filters the cached list without a network call; the singer must equal music.singer
        // exactly.
        filterMusics()
    }

    /**
     * 加载所有音乐
     */
    private fun loadAllMusic() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // Page 1 with size 9999 loads everything in one request, up to that limit; an empty
            // search keyword stands for all songs.
            val result = if (_uiState.value.selectedSinger != null) {
                musicRepository.getSingerMusic(_uiState.value.selectedSinger!!, 1, 9999)
            } else {
                musicRepository.searchMusic("", 1, 9999) // 加载所有音乐
            }

            result.onSuccess { page ->
                val records = page.records ?: emptyList()
                val grouped = groupMusicsByLetter(records)
                val letters = grouped.keys.sorted()
                // The initial load shows every fetched record with no keyword applied.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    allMusics = records,  // 保存原始数据
                    musics = records,
                    groupedMusics = grouped,
                    availableLetters = letters
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = error.message ?: "加载失败"
                )
            }
        }
    }

    /**
     * 刷新音乐列表
     */
    fun refreshMusic() {
        // 显示刷新状态
        _uiState.value = _uiState.value.copy(isRefreshing = true)
        viewModelScope.launch {
            // Read once so that the allMusics decision below uses the same singer as the request,
            // even if the selection changes while the request is running.
            val fetchedSinger = _uiState.value.selectedSinger
            val result = if (fetchedSinger != null) {
                musicRepository.getSingerMusic(fetchedSinger, 1, 9999)
            } else {
                musicRepository.searchMusic("", 1, 9999)
            }

            result.onSuccess { page ->
                val records = page.records ?: emptyList()
                // Refresh applies only the stored keyword in memory; any singer narrowing comes
                // from the fetch itself, so the full list is kept only from an unfiltered fetch.
                val filteredRecords = if (currentKeyword.isEmpty()) {
                    records
                } else {
                    records.filter { music ->
                        music.name?.contains(currentKeyword, ignoreCase = true) == true ||
                        music.singer?.contains(currentKeyword, ignoreCase = true) == true ||
                        music.album?.contains(currentKeyword, ignoreCase = true) == true ||
                        music.lyricText?.contains(currentKeyword, ignoreCase = true) == true
                    }
                }
                val grouped = groupMusicsByLetter(filteredRecords)
                val letters = grouped.keys.sorted()
                // A singer-specific fetch leaves allMusics unchanged, so clearing the singer later
                // still has the full list to filter.
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    allMusics = if (fetchedSinger == null) records else _uiState.value.allMusics,
                    musics = filteredRecords,
                    groupedMusics = grouped,
                    availableLetters = letters
                )
            }.onFailure { error ->
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    error = error.message ?: "刷新失败"
                )
            }
        }
    }

    /**
     * 搜索音乐
     */
    fun searchMusic(keyword: String) {
        // The keyword is stored before filtering so that a later refresh applies it too.
        currentKeyword = keyword
        filterMusics()
    }
    
    /**
     * 筛选音乐（结合搜索关键词和歌手筛选）
     */
    private fun filterMusics() {
        val allMusics = _uiState.value.allMusics
        val selectedSinger = _uiState.value.selectedSinger
        
        // 应用筛选条件
        val filteredList = allMusics.filter { music ->
            // 歌手筛选
            val matchSinger = selectedSinger == null || music.singer == selectedSinger
            // 关键词搜索
            val matchKeyword = if (currentKeyword.isEmpty()) {
                true
            } else {
                // A song matches if its name, singer, album or lyric text contains the keyword,
                // ignoring case; null fields never match. For example, "love" matches the name
                // "Lovely".
                music.name?.contains(currentKeyword, ignoreCase = true) == true ||
                music.singer?.contains(currentKeyword, ignoreCase = true) == true ||
                music.album?.contains(currentKeyword, ignoreCase = true) == true ||
                music.lyricText?.contains(currentKeyword, ignoreCase = true) == true
            }
            
            matchSinger && matchKeyword
        }
        
        val grouped = groupMusicsByLetter(filteredList)
        // The map is already sorted, so this only turns its keys into a list for the letter index.
        val letters = grouped.keys.sorted()
        
        _uiState.value = _uiState.value.copy(
            musics = filteredList,
            groupedMusics = grouped,
            availableLetters = letters
        )
    }

    /**
     * 按首字母分组音乐
     */
    private fun groupMusicsByLetter(musics: List<Music>): Map<Char, List<Music>> {
        // Grouped by the first letter of the name, falling back to the singer when there is no
        // name; toSortedMap orders the groups by character.
        return musics.groupBy { music ->
            val name = music.name ?: music.singer ?: ""
            PinyinUtils.getFirstLetter(name)
        }.toSortedMap()
    }

    /**
     * 清除错误
     */
    fun clearError() {
        // Only the error is reset; the lists and the loading flags are left unchanged.
        _uiState.value = _uiState.value.copy(error = null)
    }
}
