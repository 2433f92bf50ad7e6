/*
 * Loads hot and new music in one getHomeData call when the view model is created; refresh repeats
 * the same load. Each attempt sets isLoading and clears error first. A failure sets error and
 * leaves both lists as they were.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.repository.MusicRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 首页ViewModel：热门音乐与新歌推荐
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val musicRepository: MusicRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        loadHomeData()
    }

    private fun loadHomeData() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // On failure, copy leaves hotMusic and newMusic alone, so a failed refresh keeps
            // showing the earlier lists.
            musicRepository.getHomeData()
                .onSuccess { data ->
                    _uiState.value = _uiState.value.copy(
                        hotMusic = data.hotMusic,
                        newMusic = data.newMusic,
                        isLoading = false
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "加载失败"
                    )
                }
        }
    }

    /**
     * Simply reruns the same load that init performs.
     */
    fun refresh() {
        loadHomeData()
    }
}
