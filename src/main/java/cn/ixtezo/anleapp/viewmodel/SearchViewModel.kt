/*
 * Holds the search screen's state in one SearchUiState value, exposed to observers as a read-only
 * StateFlow, and each action writes a new value, usually a copy of the current one. Editing the
 * keyword and toggling platforms only change state. searchPlatform runs platform search when any
 * platform is selected and local paged search otherwise, while search runs local search or
 * online-then-local search by type. loadMore appends the next local page using the currentPage and
 * hasMore values left by an earlier search. Repository calls run in viewModelScope coroutines and
 * report back through Result.fold into the flags, lists and messages of the state.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.model.PlatformSong
import cn.ixtezo.anleapp.data.repository.MusicRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val musicRepository: MusicRepository,
) : ViewModel() {

    /**
     * Only this class writes the state; everything outside reads it through uiState.
     */
    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /** 更新关键词 */
    fun updateKeyword(keyword: String) {
        // Only stores the text; nothing is searched until searchPlatform or search is called.
        _uiState.value = _uiState.value.copy(keyword = keyword)
    }

    /** 切换平台选择 */
    fun togglePlatform(platform: String) {
        // Works on a mutable copy so the set held by the previous state is not changed in place;
        // toggling the same platform twice restores the original selection.
        val current = _uiState.value.selectedPlatforms.toMutableSet()
        if (platform in current) current.remove(platform) else current.add(platform)
        _uiState.value = _uiState.value.copy(selectedPlatforms = current)
        // Recomputed after each toggle so the missing-credential list follows the new selection;
        // it runs asynchronously, so it lands after the toggle is already visible.
        refreshMissingCookiePlatforms()
    }

    /** 选择本地资源搜索（不选平台） */
    fun selectLocalSearch() {
        // Emptying the selection is what routes the following searchPlatform call into its local
        // branch; with a blank keyword that call returns and nothing is searched.
        _uiState.value = _uiState.value.copy(
            selectedPlatforms = emptySet(),
            isPlatformSearch = false,
            missingCookiePlatforms = emptyList(),
        )
        // 直接触发本地搜索
        searchPlatform()
    }

    /** 刷新缺少凭据的平台列表 */
    fun refreshMissingCookiePlatforms() {
        // The selection is read before launching, so the query uses the set as it was when this
        // was called.
        val selected = _uiState.value.selectedPlatforms
        viewModelScope.launch {
            val missing = musicRepository.getMissingCookiePlatforms(selected)
            // Re-reads the current state after the suspend call so changes made meanwhile, such as
            // a keyword edit, are kept and only the missing list is replaced.
            _uiState.value = _uiState.value.copy(missingCookiePlatforms = missing)
        }
    }

    /** 清除 toast 消息 */
    fun clearMessage() {
        // StateFlow skips values equal to the current one, so setting an identical toast again
        // without first clearing it would not be emitted.
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    /**
     * 统一搜索入口：
     * - 未选平台 → 本地搜索
     * - 选了平台 → 平台搜索
     */
    fun searchPlatform() {
        // Trimming makes whitespace-only input count as empty, so the call does nothing and the
        // previous results stay.
        val kw = _uiState.value.keyword.trim()
        if (kw.isEmpty()) return

        // The mode and the request below use this snapshot, while the missing-credential lookup
        // inside the coroutine re-reads the live selection.
        val platforms = _uiState.value.selectedPlatforms.toList()
        viewModelScope.launch {
            // 刷新缺失凭据信息
            val missing = musicRepository.getMissingCookiePlatforms(_uiState.value.selectedPlatforms)

            // Clears results, candidates, page and error before the request so nothing from the
            // previous search is shown while isSearching is true.
            _uiState.value = _uiState.value.copy(
                isSearching = true,
                searchResults = emptyList(),
                currentPage = 1,
                error = null,
                candidates = emptyList(),
                isPlatformSearch = platforms.isNotEmpty(),
                toastMessage = null,
                missingCookiePlatforms = missing,
            )

            if (platforms.isNotEmpty()) {
                // 平台搜索模式
                val result = musicRepository.platformSearch(kw, platforms)
                // An empty successful result still sets candidates (to empty) but is reported
                // through error with a not-found message.
                result.fold(
                    onSuccess = { songs ->
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            candidates = songs,
                            error = if (songs.isEmpty()) "未找到相关歌曲" else null,
                        )
                    },
                    onFailure = { e ->
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            error = e.message ?: "搜索失败",
                        )
                    },
                )
            } else {
                // 本地搜索
                val result = musicRepository.searchMusic(kw, 1, 20)
                // hasMore uses the page size 20 as its threshold: 20 records allow another page
                // and 7 records end paging; a total that is an exact multiple of 20 costs one
                // extra loadMore that returns nothing.
                result.fold(
                    onSuccess = { pageData ->
                        val records = pageData.records ?: emptyList()
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            searchResults = records,
                            hasMore = records.size >= 20,
                        )
                    },
                    onFailure = { e ->
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            error = e.message ?: "搜索失败",
                        )
                    },
                )
            }
        }
    }

    /**
     * 下载平台搜索结果中的歌曲并入库。
     */
    fun download(song: PlatformSong) {
        viewModelScope.launch {
            // A null platform falls back to "kugou" and a null id or name to an empty string, so
            // the request is sent even when fields are missing.
            val result = musicRepository.platformDownload(song.platform ?: "kugou", song.songId ?: "", song.name ?: "")
            // Success records the id in downloadedIds (a null id adds an empty string); failure
            // only sets a toast and leaves downloadedIds unchanged.
            result.fold(
                onSuccess = { _ ->
                    _uiState.value = _uiState.value.copy(
                        toastMessage = "已下载并入库：${song.name}",
                        downloadedIds = _uiState.value.downloadedIds + (song.songId ?: ""),
                    )
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        toastMessage = e.message ?: "下载失败",
                    )
                },
            )
        }
    }

    /** 按类型搜索：本地或在线 */
    fun search(searchType: String = "local") {
        val kw = _uiState.value.keyword.trim()
        if (kw.isEmpty()) return

        viewModelScope.launch {
            // Unlike searchPlatform, this reset leaves candidates, isPlatformSearch and
            // missingCookiePlatforms as they were.
            _uiState.value = _uiState.value.copy(
                isSearching = true,
                searchResults = emptyList(),
                currentPage = 1,
                error = null,
            )

            // Any other value is passed to the repository as the online search type.
            if (searchType == "local") {
                val result = musicRepository.searchMusic(kw, 1, 20)
                result.fold(
                    onSuccess = { pageData ->
                        val records = pageData.records ?: emptyList()
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            searchResults = records,
                            currentPage = 1,
                            hasMore = records.size >= 20,
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            error = error.message ?: "搜索失败",
                        )
                    },
                )
            } else {
                // 在线搜索
                val onlineResult = musicRepository.searchOnlineMusic(kw, searchType)
                // The online call's payload is ignored; its success only triggers a fresh first
                // page of local results, and an empty page becomes a search-finished-but-not-found
                // message.
                onlineResult.fold(
                    onSuccess = { _ ->
                        // 在线搜索成功后，刷新本地列表
                        val localResult = musicRepository.searchMusic(kw, 1, 20)
                        localResult.fold(
                            onSuccess = { pageData ->
                                val records = pageData.records ?: emptyList()
                                _uiState.value = _uiState.value.copy(
                                    isSearching = false,
                                    searchResults = records,
                                    currentPage = 1,
                                    hasMore = records.size >= 20,
                                    error = if (records.isEmpty()) "搜索完成，但未找到相关歌曲" else null,
                                )
                            },
                            onFailure = { error ->
                                _uiState.value = _uiState.value.copy(
                                    isSearching = false,
                                    error = error.message ?: "搜索失败",
                                )
                            },
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isSearching = false,
                            error = error.message ?: "在线搜索失败",
                        )
                    },
                )
            }
        }
    }

    fun loadMore() {
        // isLoading prevents overlapping page requests, and hasMore false stops paging after a
        // short page.
        if (_uiState.value.isLoading || !_uiState.value.hasMore) return
        val kw = _uiState.value.keyword.trim()
        if (kw.isEmpty()) return

        viewModelScope.launch {
            // After a first search on page 1 this requests page 2; currentPage advances only on
            // success, so a failed load retries the same page next time.
            val nextPage = _uiState.value.currentPage + 1
            _uiState.value = _uiState.value.copy(isLoading = true)
            // Always pages local search with the same size 20 as the initial searches, whichever
            // mode produced the list.
            val result = musicRepository.searchMusic(kw, nextPage, 20)
            result.fold(
                onSuccess = { pageData ->
                    val records = pageData.records ?: emptyList()
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        searchResults = _uiState.value.searchResults + records,
                        currentPage = nextPage,
                        hasMore = records.size >= 20,
                    )
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(isLoading = false, error = error.message ?: "加载失败")
                },
            )
        }
    }

    fun clearSearch() {
        // Replaces the whole state with defaults, dropping the keyword, selected platforms,
        // results, downloadedIds and any pending message.
        _uiState.value = SearchUiState()
    }
}
