/*
 * Tracks which songs in the local library have their audio, cover and lyric files on disk, and
 * downloads the missing ones on request. On creation it fills an empty local store from the API,
 * then keeps collecting the local song list and recomputes per-song cache flags on the IO
 * dispatcher each time that list changes. All results go through one StateFlow of OfflineUiState,
 * updated with copy so that fields not named keep their values. syncAll, clearCache and refresh
 * each launch in viewModelScope.
 */
package cn.ixtezo.anleapp.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.cache.MusicCacheManager
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.repository.MusicRepository
import cn.ixtezo.anleapp.di.NetworkModule
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

class OfflineViewModel @Inject constructor(
    private val musicRepository: MusicRepository,
    private val cacheManager: MusicCacheManager,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(OfflineUiState())
    val uiState: StateFlow<OfflineUiState> = _uiState.asStateFlow()

    init {
        loadAllMusic()
    }

    /**
     * The collect at the end does not return while the list flow stays active. collectLatest
     * cancels an unfinished cache check when a newer list arrives.
     */
    private fun loadAllMusic() {
        viewModelScope.launch {
            val localMusicCount = musicRepository.getLocalMusicCount()
            
            // The API is only called when nothing is stored locally. Otherwise the stored list is
            // shown without a network request, and isLoading is never set.
            if (localMusicCount == 0) {
                _uiState.value = _uiState.value.copy(
                    isLoading = true
                )
                val result = musicRepository.fetchAndSaveAllMusic()
                result.onSuccess { count ->
                    Log.d("OfflineViewModel", "Fetched $count songs from API")
                    _uiState.value = _uiState.value.copy(isLoading = false)
                }.onFailure { e ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = e.message ?: "获取音乐失败"
                    )
                }
            }
            
            musicRepository.getAllLocalMusic().collectLatest { musicList ->
                checkCacheStatus(musicList)
            }
        }
    }

    /**
     * A song whose filename, lyric or image name is null counts as not cached for that part. For
     * example, with 3 songs of which 2 are fully cached, cachedCount is 2 and totalCount is 3.
     */
    private suspend fun checkCacheStatus(musicList: List<Music>) {
        withContext(Dispatchers.IO) {
            val musicItems = musicList.map { music ->
                OfflineMusicItem(
                    music = music,
                    audioCached = music.filename?.let { cacheManager.isAudioCached(it) } ?: false,
                    lyricCached = music.lyric?.let { cacheManager.isLyricCached(it) } ?: false,
                    imageCached = getImageFilename(music)?.let { cacheManager.isImageCached(it) } ?: false
                )
            }
            _uiState.value = _uiState.value.copy(
                allMusic = musicItems,
                cachedCount = musicItems.count { it.isFullyCached },
                totalCount = musicItems.size
            )
        }
    }

    private fun getImageFilename(music: Music): String? {
        // imgs wins when present. Otherwise the last path segment of remoteImg is used, so
        // "x/y/c.jpg" gives "c.jpg". If both are null, the result is null.
        return music.imgs ?: music.remoteImg?.substringAfterLast("/")
    }

    fun syncAll() {
        // The list is captured when the call is made, so changes to it during the sync do not
        // alter this run.
        val items = _uiState.value.allMusic
        // An empty list or a sync already flagged as running returns at once without doing any
        // work.
        if (items.isEmpty() || _uiState.value.isSyncing) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isSyncing = true,
                syncProgress = 0f,
                syncTotal = items.size,
                syncedCount = 0,
                error = null
            )

            val token = tokenManager.getAccessToken()
            var syncedCount = 0

            items.forEach { item ->
                if (!item.isFullyCached) {
                    try {
                        // A failure is logged for this song only, and the loop continues with the
                        // next item.
                        syncSingleMusic(item.music, token)
                    } catch (e: Exception) {
                        Log.e("OfflineViewModel", "Failed to sync: ${item.music.name}", e)
                    }
                }

                // Every item counts toward progress, including ones already cached
                syncedCount++
                _uiState.value = _uiState.value.copy(
                    syncProgress = syncedCount.toFloat() / items.size,
                    syncedCount = syncedCount
                )
            }

            // The flags in the captured items predate the downloads, so they are read again from
            // disk.
            checkCacheStatus(items.map { it.music })

            _uiState.value = _uiState.value.copy(
                isSyncing = false
            )
        }
    }

    /**
     * Audio, cover and lyric are each skipped when their name is null or the file is already
     * cached. A cover with an empty URL and a lyric with a null URL are also skipped. Exceptions
     * propagate to syncAll, so a failed audio download leaves that song's cover and lyric
     * unfetched.
     */
    private suspend fun syncSingleMusic(music: Music, token: String?) {
        withContext(Dispatchers.IO) {
            music.filename?.let { filename ->
                if (!cacheManager.isAudioCached(filename)) {
                    val audioUrl = music.getAudioUrl(NetworkModule.SERVER_URL)
                    cacheManager.downloadAudio(audioUrl, filename, token)
                }
            }

            getImageFilename(music)?.let { filename ->
                if (!cacheManager.isImageCached(filename)) {
                    val coverUrl = music.getCoverUrl(NetworkModule.SERVER_URL)
                    if (coverUrl.isNotEmpty()) {
                        cacheManager.downloadImage(coverUrl, filename)
                    }
                }
            }

            music.lyric?.let { filename ->
                if (!cacheManager.isLyricCached(filename)) {
                    val lyricUrl = music.getLyricUrl(NetworkModule.SERVER_URL)
                    if (lyricUrl != null) {
                        cacheManager.downloadLyric(lyricUrl, filename, token)
                    }
                }
            }
        }
    }

    fun getCacheSize(): String {
        val size = cacheManager.getCacheSize()
        // Integer division truncates the KB value, so 1536 bytes gives "1KB", while 3670016 bytes
        // gives "3.5MB".
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> "${size / 1024}KB"
            else -> String.format("%.1fMB", size / (1024.0 * 1024.0))
        }
    }

    fun clearCache() {
        // The cache is cleared on the calling thread before the flags are recomputed.
        cacheManager.clearCache()
        val musicList = _uiState.value.allMusic.map { it.music }
        viewModelScope.launch {
            checkCacheStatus(musicList)
        }
    }
    
    fun refresh() {
        viewModelScope.launch {
            // Any earlier error is cleared, and isRefreshing is set back to false on both success
            // and failure.
            _uiState.value = _uiState.value.copy(isRefreshing = true, error = null)
            val result = musicRepository.fetchAndSaveAllMusic()
            result.onSuccess { count ->
                Log.d("OfflineViewModel", "Refreshed $count songs from API")
                _uiState.value = _uiState.value.copy(isRefreshing = false)
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(
                    isRefreshing = false,
                    error = e.message ?: "刷新失败"
                )
            }
        }
    }
}
