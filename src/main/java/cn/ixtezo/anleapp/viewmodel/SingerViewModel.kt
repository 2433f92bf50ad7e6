/*
 * Keeps one SingerUiState stream for a singer browser. The singer list is fetched once at
 * construction, and choosing a singer starts paged song loading at 30 records per request. Every
 * change goes through copy on the shared state, so flags set by one method are what the guards in
 * loadSingerMusics read next. selectSinger and loadMore are the ways into loadSingerMusics, while
 * backToSingerList and the deselect branch only reset paging state without a network call.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.repository.MusicRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SingerViewModel @Inject constructor(
    private val musicRepository: MusicRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SingerUiState())
    val uiState: StateFlow<SingerUiState> = _uiState.asStateFlow()

    init {
        loadSingers()
    }

    /**
     * 加载歌手列表
     */
    private fun loadSingers() {
        viewModelScope.launch {
            // The loading flag is set before the call and cleared on both success and failure,
            // with a fallback message when the exception carries none.
            _uiState.value = _uiState.value.copy(isLoadingSingers = true)

            musicRepository.getSingerList()
                .onSuccess { singers ->
                    _uiState.value = _uiState.value.copy(
                        singers = singers,
                        isLoadingSingers = false
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoadingSingers = false,
                        errorMessage = exception.message ?: "加载歌手失败"
                    )
                }
        }
    }

    /**
     * 选择歌手并加载其歌曲
     */
    fun selectSinger(singer: String) {
        // Choosing the singer that is already selected acts as a toggle that clears the selection
        // instead of reloading.
        if (_uiState.value.selectedSinger == singer) {
            // 取消选择
            _uiState.value = _uiState.value.copy(
                selectedSinger = null,
                singerMusics = emptyList(),
                currentPage = 1L,
                hasMore = true
            )
        } else {
            // 选择新歌手
            _uiState.value = _uiState.value.copy(
                selectedSinger = singer,
                singerMusics = emptyList(),
                currentPage = 1L,
                hasMore = true,
                isLoadingMusics = false
            )
            // The reset above sets selectedSinger, hasMore and isLoadingMusics, which the guards
            // in loadSingerMusics need before the first page can load, even while an earlier
            // singer's page is still in flight.
            loadSingerMusics()
        }
    }

    /**
     * 返回歌手列表
     */
    fun backToSingerList() {
        _uiState.value = _uiState.value.copy(
            selectedSinger = null,
            singerMusics = emptyList(),
            currentPage = 1L,
            hasMore = true
        )
    }

    /**
     * 加载歌手歌曲
     */
    private fun loadSingerMusics() {
        // Returns quietly when nothing is selected, while a page is in flight, or once the last
        // page has arrived, so repeated scroll triggers do not issue duplicate requests.
        val singer = _uiState.value.selectedSinger ?: return
        if (_uiState.value.isLoadingMusics || !_uiState.value.hasMore) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingMusics = true, errorMessage = null)

            // currentPage is read at request time; it starts at 1 and only advances on success, so
            // after a failure the next loadMore asks for the same page again.
            musicRepository.getSingerMusic(singer, _uiState.value.currentPage, 30L)
                .onSuccess { pageData ->
                    // A page for a singer that is no longer selected is dropped.
                    if (_uiState.value.selectedSinger != singer) return@onSuccess
                    val newMusics = pageData.records ?: emptyList()
                    // Page 1 replaces the list and later pages append to it.
                    val allMusics = if (_uiState.value.currentPage == 1L) {
                        newMusics
                    } else {
                        _uiState.value.singerMusics + newMusics
                    }
                    // 判断是否还有更多数据
                    val hasMoreData = allMusics.size < pageData.total
                    _uiState.value = _uiState.value.copy(
                        singerMusics = allMusics,
                        isLoadingMusics = false,
                        currentPage = _uiState.value.currentPage + 1,
                        hasMore = hasMoreData
                    )
                }
                .onFailure { exception ->
                    if (_uiState.value.selectedSinger != singer) return@onFailure
                    _uiState.value = _uiState.value.copy(
                        isLoadingMusics = false,
                        errorMessage = exception.message ?: "加载失败"
                    )
                }
        }
    }

    /**
     * 加载更多歌曲
     */
    fun loadMore() {
        if (!_uiState.value.isLoadingMusics && _uiState.value.hasMore) {
            loadSingerMusics()
        }
    }

    /**
     * 清除错误信息
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }
}
