/*
 * Drives music playback for the screens by connecting to the app's media session service through a
 * Media3 MediaController and mirroring the controller's state into one PlayerUiState flow. Songs
 * are chosen through setPlaylist, playMusic, playMusicFresh, playAt and the next and previous
 * calls. Each of these either rebuilds the controller's MediaItems from the UI playlist or seeks
 * within them, so that the controller's item order matches that playlist, and the controller's
 * listener then reports index, duration and play state back into the flow. A song requested before
 * the controller connects is held in pendingMusic and played once a connection attempt succeeds.
 * Starting a song also fires side jobs: a play-count call, cache-first lyric loading, resource
 * caching, and adding the song to a per-day playlist behind a mutex, while a 200 ms poll runs only
 * during playback to move the position and the highlighted lyric line.
 */
package cn.ixtezo.anleapp.viewmodel

import android.app.Application
import android.content.ComponentName
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import cn.ixtezo.anleapp.data.cache.MusicCacheManager
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.Love
import cn.ixtezo.anleapp.data.model.LrcParser
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.repository.LoveRepository
import cn.ixtezo.anleapp.data.repository.MusicRepository
import cn.ixtezo.anleapp.data.repository.PlaylistRepository
import cn.ixtezo.anleapp.di.NetworkModule
import cn.ixtezo.anleapp.service.MusicPlaybackService
import com.google.common.util.concurrent.MoreExecutors
import dagger.hilt.android.lifecycle.HiltViewModel
import java.nio.charset.Charset
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 播放器 ViewModel
 * 管理播放状态和播放控制
 */
@HiltViewModel
@androidx.annotation.OptIn(UnstableApi::class)
class PlayerViewModel @Inject constructor(
    application: Application,
    private val musicRepository: MusicRepository,
    private val tokenManager: TokenManager,
    private val cacheManager: MusicCacheManager,
    private val playlistRepository: PlaylistRepository,
    private val loveRepository: LoveRepository
) : AndroidViewModel(application) {

    /**
     * Every write replaces the value with a copy of the current one, so fields not named in a
     * given copy keep their previous values.
     */
    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * Stays null until a connection attempt succeeds. Control methods reach it through ?. and do
     * nothing while it is null; only playMusic and playMusicFresh store a pending song instead.
     */
    private var mediaController: MediaController? = null
    /**
     * Holds the future from the latest buildAsync so that onCleared can release it even if no
     * controller was ever obtained. Each attempt overwrites it.
     */
    private var controllerFuture: com.google.common.util.concurrent.ListenableFuture<MediaController>? = null
    /**
     * The poll loop from startProgressUpdate. It is cancelled before a new one is launched, so at
     * most one loop runs.
     */
    private var progressJob: kotlinx.coroutines.Job? = null

    // 待播放的歌曲（等待 MediaController 初始化完成）
    private var pendingMusic: Music? = null

    /**
     * Keeps two initialization loops from running at once. isInitialized stays true after a
     * success, so later calls to the initializer return at once.
     */
    private var isInitializing = false
    private var isInitialized = false

    // 今日歌单 ID 缓存
    private var currentDailyPlaylistId: Long? = null
    /**
     * The yyyy-MM-dd day for which currentDailyPlaylistId was obtained. While it is empty, the
     * first save always fetches an id.
     */
    private var currentDailyDate: String = ""
    /**
     * Serializes saveToDailyPlaylist. setPlaylist launches one save per song, and without the lock
     * each of them could call getOrCreateDailyPlaylist before any id was cached.
     */
    private val dailyPlaylistMutex = kotlinx.coroutines.sync.Mutex()

    /**
     * The connection runs in viewModelScope so that construction does not wait on the service, and
     * the attempt is cancelled together with the ViewModel.
     */
    init {
        // 延迟到 ViewModel 创建后初始化 MediaController（带重试）
        viewModelScope.launch {
            initializeMediaControllerWithRetry()
        }
    }

    /**
     * 带重试的 MediaController 初始化
     */
    private suspend fun initializeMediaControllerWithRetry() {
        // Returns without trying if a loop is already running or an earlier one succeeded.
        if (isInitializing || isInitialized) return
        isInitializing = true
        
        // The finally block clears isInitializing on failure and on cancellation too, so a later
        // playMusic call can start a fresh attempt.
        try {
            var retryCount = 0
            val maxRetries = 3
            
            // At most three attempts. The loop also ends as soon as a controller is set.
            while (retryCount < maxRetries && mediaController == null) {
                Log.d("PlayerViewModel", "Initializing MediaController (attempt ${retryCount + 1})...")
                
                // Each attempt may wait up to 5 s. On timeout, withTimeoutOrNull cancels the
                // suspended call, which cancels the future through invokeOnCancellation, and
                // yields null. The worst case is 3 × 5 s plus two 1 s pauses, about 17 s, before
                // giving up.
                val controller = withTimeoutOrNull(5000L) {  // 5秒超时
                    connectMediaController()
                }
                
                if (controller != null) {
                    mediaController = controller
                    Log.d("PlayerViewModel", "MediaController initialized successfully: $controller")
                    // The listener is attached before restoring state so that transitions after
                    // this point are seen. The restore then copies whatever the service is already
                    // playing into the UI state.
                    setupPlayerListener()
                    restoreStateFromController()
                    isInitialized = true
                    
                    // 播放待处理的歌曲
                    pendingMusic?.let { music ->
                        Log.d("PlayerViewModel", "Playing pending music: ${music.name}")
                        // The pending song is cleared before it is played, so it starts only once.
                        pendingMusic = null
                        // If the service had no current item, restoreStateFromController leaves
                        // the UI playlist untouched, so the song that playMusic appended is found
                        // there by id or filename. Because the controller's item count differs
                        // from the playlist size, the whole playlist is then loaded into the
                        // controller.
                        playMusicInternal(music)
                    }
                    break
                } else {
                    // A failed attempt covers both a timeout and a null result from
                    // connectMediaController.
                    Log.e("PlayerViewModel", "MediaController initialization attempt ${retryCount + 1} failed/timeout")
                    retryCount++
                    if (retryCount < maxRetries) {
                        // There is no pause after the last failed attempt.
                        delay(1000)  // 等待 1 秒后重试
                    }
                }
            }
            
            // The failure is only logged. mediaController stays null and isInitialized stays
            // false, so a later playMusic or playMusicFresh call tries again.
            if (mediaController == null) {
                Log.e("PlayerViewModel", "Failed to initialize MediaController after $maxRetries attempts")
            }
        } finally {
            isInitializing = false
        }
    }

    /**
     * 连接 MediaController
     */
    internal suspend fun connectMediaController(): MediaController? {
        // Turns the callback-style ListenableFuture into a suspend call that resumes with the
        // controller, or with null on failure, instead of throwing.
        return kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
            try {
                // 使用 MusicPlaybackService
                val sessionToken = SessionToken(
                    getApplication(),
                    ComponentName(getApplication(), MusicPlaybackService::class.java)
                )
                // buildAsync starts connecting to the session that MusicPlaybackService exposes;
                // the future completes once the connection is accepted or fails.
                val future = MediaController.Builder(getApplication(), sessionToken)
                    .buildAsync()
                
                // Stored so that onCleared can release it.
                controllerFuture = future
                
                // With directExecutor, the listener runs on whichever thread completes the future.
                // future.get() does not block here because the future is already done.
                future.addListener({
                    try {
                        val controller = future.get()
                        continuation.resume(controller) {}
                    } catch (e: Exception) {
                        // A failed connection surfaces here as an exception from get() and becomes
                        // a null result, which the retry loop counts as a failed attempt.
                        Log.e("PlayerViewModel", "Failed to get MediaController from future", e)
                        continuation.resume(null) { }
                    }
                }, MoreExecutors.directExecutor())
                
                // Cancelling the coroutine, for example through the 5 s timeout, cancels the
                // pending connection.
                continuation.invokeOnCancellation {
                    future.cancel(true)
                }
            } catch (e: Exception) {
                Log.e("PlayerViewModel", "Failed to create MediaController builder", e)
                // The isActive check avoids resuming a continuation that is no longer waiting.
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * 设置播放器监听
     */
    private fun setupPlayerListener() {
        // Callbacks from this listener are the only place where the controller's changes of index,
        // play state and duration flow back into the UI state.
        mediaController?.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                _uiState.value = _uiState.value.copy(isPlaying = isPlaying)
                // Ties position polling to the player's real play state rather than to the
                // commands that were sent.
                if (isPlaying) startProgressUpdate() else stopProgressUpdate()
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // Duration is read when the player becomes ready, because it is only known
                    // once the media is prepared.
                    Player.STATE_READY -> {
                        _uiState.value = _uiState.value.copy(
                            duration = mediaController?.duration ?: 0
                        )
                    }
                    // The player moves between items on its own; onMediaItemTransition applies
                    // the play mode to those moves. This branch applies it once playback has
                    // ended.
                    Player.STATE_ENDED -> handlePlaybackEnded()
                }
            }

            // Only the play flag is cleared. The song and playlist stay as they were, so the user
            // can start playback again.
            override fun onPlayerError(error: PlaybackException) {
                _uiState.value = _uiState.value.copy(isPlaying = false)
            }

            /**
             * 监听 MediaItem 切换
             */
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // A song that ended mid-list moved the player on in order. SINGLE goes back to it;
                // RANDOM picks the next song below, once the state has followed the player.
                val endedInOrder = reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO
                if (endedInOrder && _uiState.value.playMode == PlayMode.SINGLE) {
                    handlePlaybackEnded()
                    return
                }
                // Maps the controller's index onto the UI playlist. This works because every
                // setMediaItems call in this class builds its items from that same list in the
                // same order.
                val state = _uiState.value
                val newIndex = mediaController?.currentMediaItemIndex ?: -1
                Log.d("PlayerViewModel", "onMediaItemTransition: newIndex=$newIndex, state.playlist.size=${state.playlist.size}, state.currentIndex=${state.currentIndex}")
                
                // 直接使用 MediaController 的索引，确保与 ExoPlayer 同步
                if (newIndex >= 0 && newIndex < state.playlist.size) {
                    val newMusic = state.playlist[newIndex]
                    Log.d("PlayerViewModel", "onMediaItemTransition: updating to music=${newMusic.name} at index=$newIndex")
                    // The lyric and favorite state are cleared at once so the previous song's
                    // values are not shown while loadLyric and checkFavoriteStatus fetch the new
                    // ones.
                    _uiState.value = state.copy(
                        currentMusic = newMusic,
                        currentIndex = newIndex,
                        currentPosition = 0,
                        lyric = null,
                        parsedLyrics = emptyList(),
                        currentLyricIndex = -1,
                        isFavorite = false
                    )
                    loadLyric(newMusic)
                    checkFavoriteStatus()
                    if (endedInOrder && state.playMode == PlayMode.RANDOM) playNext()
                } else {
                    // For example, an index of -1 after the items are cleared. The UI state is
                    // then left unchanged.
                    Log.e("PlayerViewModel", "onMediaItemTransition: invalid newIndex=$newIndex or playlist size=${state.playlist.size}")
                }
            }
        })
    }

    /**
     * 从 MediaController 恢复状态
     */
    private fun restoreStateFromController() {
        // Rebuilds the UI state from a service that was already playing. When it has no current
        // item, there is nothing to copy and the existing UI state is kept.
        val controller = mediaController ?: return
        if (controller.currentMediaItem == null) return

        val playlist = mutableListOf<Music>()
        // Restored entries are built from item metadata only, so fields that a MediaItem does not
        // carry, such as id and lyric, are null. playMusicInternal therefore matches them by
        // filename.
        for (i in 0 until controller.mediaItemCount) {
            controller.getMediaItemAt(i)?.let { mediaItem ->
                playlist.add(musicFromMediaItem(mediaItem))
            }
        }

        val currentIndex = controller.currentMediaItemIndex
        _uiState.value = _uiState.value.copy(
            isPlaying = controller.isPlaying,
            currentMusic = playlist.getOrNull(currentIndex),
            playlist = playlist,
            currentIndex = currentIndex,
            currentPosition = controller.currentPosition,
            duration = controller.duration
        )

        if (controller.isPlaying) {
            startProgressUpdate()
        }
    }

    /**
     * Reverses createMediaItem for the fields that a MediaItem carries. filename is taken as the
     * last path segment of the playback URI, and imgs as the whole artwork URI string.
     */
    private fun musicFromMediaItem(mediaItem: MediaItem): Music {
        return Music(
            name = mediaItem.mediaMetadata.title?.toString(),
            singer = mediaItem.mediaMetadata.artist?.toString(),
            album = mediaItem.mediaMetadata.albumTitle?.toString(),
            filename = mediaItem.localConfiguration?.uri?.lastPathSegment,
            imgs = mediaItem.mediaMetadata.artworkUri?.toString()
        )
    }

    /**
     * 处理播放结束
     */
    private fun handlePlaybackEnded() {
        // SINGLE restarts the same song from 0. RANDOM and SEQUENCE go through playNext, which
        // picks the index by mode, so in SEQUENCE the last song wraps to index 0.
        when (_uiState.value.playMode) {
            PlayMode.SINGLE -> {
                mediaController?.seekTo(_uiState.value.currentIndex, 0)
                mediaController?.play()
            }
            PlayMode.RANDOM -> playNext()
            PlayMode.SEQUENCE -> playNext()
        }
    }

    /**
     * 开始进度更新
     */
    private fun startProgressUpdate() {
        // Cancels any running loop first, so repeated play events do not stack pollers.
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            while (true) {
                // The delay comes first, so the first update lands 200 ms after playback starts.
                // The loop ends only when the job is cancelled.
                delay(200)  // 每200ms更新一次进度
                // updateCurrentLyricIndex reads the position that was written just before it in
                // the same pass.
                mediaController?.let { controller ->
                    _uiState.value = _uiState.value.copy(
                        currentPosition = controller.currentPosition,
                        duration = controller.duration
                    )
                    // 更新当前歌词行
                    updateCurrentLyricIndex()
                }
            }
        }
    }

    /**
     * While paused, the position is not polled; seekTo and updatePosition write it directly.
     */
    private fun stopProgressUpdate() {
        progressJob?.cancel()
    }

    /**
     * 设置播放列表
     * @param musics 播放列表
     * @param startIndex 起始播放索引
     * @param shuffle 是否随机播放
     */
    fun setPlaylist(musics: List<Music>, startIndex: Int = 0, shuffle: Boolean = false, isTrial: Boolean = false) {
        // Replaces both the UI playlist and the controller's items, then starts playback.
        Log.d("PlayerViewModel", "setPlaylist called with ${musics.size} songs, startIndex: $startIndex, shuffle: $shuffle")
        musics.forEachIndexed { index, music ->
            Log.d("PlayerViewModel", "  [$index] ${music.name} (id=${music.id}, filename=${music.filename})")
        }
        // The list is shuffled once, up front, and playback starts at 0, so startIndex has no
        // effect in shuffle mode. With 5 songs, startIndex 3 and shuffle on, whichever song landed
        // at position 0 plays first.
        val finalList = if (shuffle) musics.shuffled() else musics
        val actualStartIndex = if (shuffle) 0 else startIndex
        // The UI state is written before the controller is touched. onMediaItemTransition later
        // replaces currentIndex with the controller's own value.
        _uiState.value = _uiState.value.copy(
            playlist = finalList,
            currentIndex = actualStartIndex,
            currentMusic = finalList.getOrNull(actualStartIndex),
            playMode = if (shuffle) PlayMode.RANDOM else _uiState.value.playMode
        )
        // 同步到 MediaController（设置播放位置为 actualStartIndex）
        val mediaItems = finalList.map { createMediaItem(it) }
        // With no controller, only the UI state changes and no pending song is stored on this
        // path.
        mediaController?.let { controller ->
            controller.setMediaItems(mediaItems, actualStartIndex, 0)
            controller.prepare()
            controller.play()
            Log.d("PlayerViewModel", "MediaController setMediaItems done, mediaItemCount: ${controller.mediaItemCount}")
        }
        // Only the starting song gets a play count, while every song in the list is then saved to
        // today's playlist, each in its own coroutine serialized by the mutex.
        finalList.getOrNull(actualStartIndex)?.let { music ->
            increaseTraffic(music)
        }
        // 保存当前播放状态到今日歌单
        finalList.forEach { music ->
            saveToDailyPlaylist(music)
        }
    }

    /**
     * 播放单首音乐
     * 如果播放列表中已存在该音乐，则直接播放；否则添加到当前列表
     * MediaController 未初始化时会自动保存待播放歌曲
     */
    fun playMusic(music: Music) {
        // Either defers the song until the controller exists or hands it to playMusicInternal.
        Log.d("PlayerViewModel", "playMusic called for: ${music.name}")
        Log.d("PlayerViewModel", "isInitialized: $isInitialized, mediaController: $mediaController")
        
        // 如果 MediaController 还未初始化，保存为待播放歌曲
        if (mediaController == null) {
            Log.d("PlayerViewModel", "MediaController not ready, saving as pending")
            // Only the latest request is kept, because a newer call replaces the pending song.
            // Each call still appends its song to the UI playlist.
            pendingMusic = music
            
            // 仍然更新 UI 状态
            val state = _uiState.value
            // The song is appended without a duplicate check. playMusicInternal later picks the
            // first entry that matches by id or filename.
            val newPlaylist = state.playlist + music
            _uiState.value = state.copy(
                currentMusic = music,
                playlist = newPlaylist,
                currentIndex = newPlaylist.size - 1,
                isPlaying = true
            )
            
            // 如果还没开始初始化，尝试重新初始化
            if (!isInitialized && !isInitializing) {
                // A new attempt starts only when no loop is running and none has succeeded, for
                // example after all three attempts failed.
                Log.d("PlayerViewModel", "Re-attempting MediaController initialization")
                viewModelScope.launch { initializeMediaControllerWithRetry() }
            } else {
                Log.d("PlayerViewModel", "Already initialized or initializing, waiting...")
            }
            return
        }
        
        // From here on the controller exists, so playMusicInternal can drive it directly.
        playMusicInternal(music)
    }
    
    /**
     * 单曲播放（清空播放列表，只播放当前音乐）
     */
    fun playMusicFresh(music: Music) {
        // Plays one song alone. The controller's items are cleared and the UI playlist is reduced
        // to this single song with its lyric state reset, whether or not a controller exists yet.
        Log.d("PlayerViewModel", "playMusicFresh called for: ${music.name}")
        
        // 清空 MediaController 的当前播放
        mediaController?.clearMediaItems()
        
        // 重置 UI 状态为只有单曲
        _uiState.value = _uiState.value.copy(
            playlist = listOf(music),
            currentIndex = 0,
            currentMusic = music,
            isPlaying = true,
            currentPosition = 0,
            lyric = null,
            parsedLyrics = emptyList(),
            currentLyricIndex = -1
        )
        
        // 如果 MediaController 还未初始化，保存为待播放歌曲
        if (mediaController == null) {
            // Without a controller, the song waits as pending. The initializer later finds it at
            // index 0 of the one-entry playlist.
            pendingMusic = music
            if (!isInitialized && !isInitializing) {
                viewModelScope.launch { initializeMediaControllerWithRetry() }
            }
            return
        }
        
        // 设置播放
        mediaController?.let { controller ->
            val mediaItem = createMediaItem(music)
            // Replaces every item with this one song and starts it at index 0, position 0.
            controller.setMediaItems(listOf(mediaItem), 0, 0)
            controller.prepare()
            controller.play()
            Log.d("PlayerViewModel", "playMusicFresh: MediaController setMediaItems done, mediaItemCount: ${controller.mediaItemCount}")
        }
        
        // 增加流量统计
        increaseTraffic(music)
        
        // 加载歌词
        loadLyric(music)
        
        // 缓存资源
        cacheMusicResources(music)
        
        // 保存当前播放状态到今日歌单
        saveToDailyPlaylist(music)
    }

    /**
     * 内部播放方法（假设 MediaController 已初始化）
     */
    private fun playMusicInternal(music: Music) {
        // Plays a song that may or may not already be in the playlist and runs every per-song side
        // job.
        Log.d("PlayerViewModel", "playMusicInternal called for: ${music.name} (id=${music.id}, filename=${music.filename})")
        
        val state = _uiState.value
        // 优先通过 id 查找索引，没有 id 时通过 filename 查找
        val existingIndex = if (music.id != null) {
            // An id match is preferred. filename is used only when the id is null, and a song with
            // neither always counts as new.
            state.playlist.indexOfFirst { it.id == music.id }
        } else if (!music.filename.isNullOrEmpty()) {
            state.playlist.indexOfFirst { it.filename == music.filename }
        } else {
            -1
        }
        
        Log.d("PlayerViewModel", "playMusicInternal: playlist size=${state.playlist.size}, found index=$existingIndex, mediaItemCount=${mediaController?.mediaItemCount}")
        
        // When the song is found, the UI state is not written here; currentMusic and currentIndex
        // follow from onMediaItemTransition once the controller moves.
        if (existingIndex >= 0) {
            // 已在播放列表中，直接播放
            Log.d("PlayerViewModel", "Music found in playlist at index: $existingIndex")
            
            // 先确保 MediaController 的 MediaItems 与播放列表同步
            mediaController?.let { controller ->
                if (controller.mediaItemCount != state.playlist.size) {
                    // The counts differ when the UI playlist changed without the controller, for
                    // example songs appended while it was null. The whole list is then reloaded,
                    // starting at the found index.
                    Log.d("PlayerViewModel", "Syncing MediaController with playlist: ${state.playlist.size} items")
                    val mediaItems = state.playlist.map { createMediaItem(it) }
                    controller.setMediaItems(mediaItems, existingIndex, 0)
                } else {
                    // Equal counts are taken to mean the same order, so jumping to the index is
                    // enough and the items are not rebuilt.
                    controller.seekToDefaultPosition(existingIndex)
                }
                // prepare is needed if the player is idle, for example after an error. When the
                // player is already prepared, the call has no effect.
                controller.prepare()
                controller.play()
            }
        } else {
            // 不在播放列表中，添加到播放列表
            Log.d("PlayerViewModel", "Adding new music to playlist")
            // A new song goes to the end of the list, and the controller is reloaded with the
            // whole list, starting at that last index. For example, with 3 songs the new song
            // becomes index 3.
            val newPlaylist = state.playlist + music
            _uiState.value = state.copy(
                playlist = newPlaylist,
                currentIndex = newPlaylist.size - 1,
                currentMusic = music,
                isPlaying = true
            )
            mediaController?.let { controller ->
                val mediaItems = newPlaylist.map { createMediaItem(it) }
                controller.setMediaItems(mediaItems, newPlaylist.size - 1, 0)
                controller.prepare()
                controller.play()
                Log.d("PlayerViewModel", "MediaController synced, mediaItemCount: ${controller.mediaItemCount}")
            } ?: run {
                Log.e("PlayerViewModel", "MediaController is null!")
            }
        }
        // 增加流量统计
        increaseTraffic(music)
        // 每次播放都加载歌词，确保歌词是最新的
        loadLyric(music)
        // 缓存资源
        cacheMusicResources(music)
        // 保存当前播放状态到今日歌单
        saveToDailyPlaylist(music)
    }

    /**
     * 播放指定索引的音乐
     */
    fun playAt(index: Int) {
        // An index outside the playlist does nothing.
        val state = _uiState.value
        if (index in state.playlist.indices) {
            val music = state.playlist[index]
            Log.d("PlayerViewModel", "playAt called for index: $index, music: ${music.name}")
            Log.d("PlayerViewModel", "MediaController mediaItemCount: ${mediaController?.mediaItemCount}, state.playlist.size: ${state.playlist.size}")
            
            // 先确保 MediaController 的 MediaItems 与播放列表同步
            // 如果数量不一致，需要重新设置
            mediaController?.let { controller ->
                if (controller.mediaItemCount != state.playlist.size) {
                    Log.d("PlayerViewModel", "Syncing MediaController with playlist: ${state.playlist.size} items")
                    val mediaItems = state.playlist.map { createMediaItem(it) }
                    // The same count check as in playMusicInternal. On a mismatch, the controller
                    // is reloaded starting at the requested index.
                    controller.setMediaItems(mediaItems, index, 0)
                } else {
                    // 直接播放指定索引
                    controller.seekToDefaultPosition(index)
                }
                // Unlike playMusicInternal, this path starts no resource caching.
                controller.prepare()
                controller.play()
            }
            // 增加流量
            increaseTraffic(music)
            // 每次播放都加载歌词，确保歌词是最新的
            loadLyric(music)
            // 保存当前播放状态到今日歌单
            saveToDailyPlaylist(music)
        }
    }

    /**
     * Only sends the command. isPlaying in the UI state changes when onIsPlayingChanged reports
     * back, and nothing happens without a controller.
     */
    fun togglePlayPause() {
        mediaController?.let { controller ->
            if (controller.isPlaying) {
                controller.pause()
            } else {
                controller.play()
            }
        }
    }

    /**
     * Lyrics and favorite state for the next song are not set here; onMediaItemTransition sets
     * them when the controller reports the move.
     */
    fun playNext() {
        val state = _uiState.value
        val playlist = state.playlist
        if (playlist.isEmpty()) return

        // RANDOM may pick the current song again. SINGLE repeats the current song. SEQUENCE wraps
        // around: with 4 songs and currentIndex 3, (3 + 1) % 4 gives 0.
        val nextIndex = when (state.playMode) {
            PlayMode.RANDOM -> playlist.indices.random()
            PlayMode.SINGLE -> state.currentIndex
            PlayMode.SEQUENCE -> (state.currentIndex + 1) % playlist.size
        }

        Log.d("PlayerViewModel", "playNext: nextIndex=$nextIndex, currentMediaItemCount=${mediaController?.mediaItemCount}, playlist.size=${playlist.size}")
        
        // 使用真实播放 URL
        // 先确保 MediaController 的 MediaItems 与播放列表同步
        mediaController?.let { controller ->
            if (controller.mediaItemCount != playlist.size) {
                Log.d("PlayerViewModel", "playNext: Syncing MediaController with playlist: ${playlist.size} items")
                val mediaItems = playlist.map { createMediaItem(it) }
                // The controller is reloaded only when its item count differs from the playlist
                // size; otherwise a seek suffices.
                controller.setMediaItems(mediaItems, nextIndex, 0)
            } else {
                controller.seekToDefaultPosition(nextIndex)
            }
            controller.prepare()
            // The play count is for the chosen song even when it is the song that was already
            // playing.
            controller.play()
        }
        
        // 增加流量
        increaseTraffic(playlist[nextIndex])
    }

    fun playPrevious() {
        val state = _uiState.value
        val playlist = state.playlist
        if (playlist.isEmpty()) return

        // In SEQUENCE, going back from the first song wraps to the last: with 4 songs and
        // currentIndex 0, the result is 3.
        val prevIndex = when (state.playMode) {
            PlayMode.RANDOM -> playlist.indices.random()
            PlayMode.SINGLE -> state.currentIndex
            PlayMode.SEQUENCE -> if (state.currentIndex > 0) state.currentIndex - 1 else playlist.size - 1
        }

        Log.d("PlayerViewModel", "playPrevious: prevIndex=$prevIndex, currentMediaItemCount=${mediaController?.mediaItemCount}, playlist.size=${playlist.size}")
        
        // 使用真实播放 URL
        // 先确保 MediaController 的 MediaItems 与播放列表同步
        mediaController?.let { controller ->
            if (controller.mediaItemCount != playlist.size) {
                Log.d("PlayerViewModel", "playPrevious: Syncing MediaController with playlist: ${playlist.size} items")
                val mediaItems = playlist.map { createMediaItem(it) }
                controller.setMediaItems(mediaItems, prevIndex, 0)
            } else {
                controller.seekToDefaultPosition(prevIndex)
            }
            controller.prepare()
            // Mirrors playNext, and likewise leaves lyric and favorite updates to the transition
            // listener.
            controller.play()
        }
        
        // 增加流量
        increaseTraffic(playlist[prevIndex])
    }

    /**
     * The UI position is written at once so that a progress bar does not jump back before the next
     * 200 ms poll.
     */
    fun seekTo(position: Long) {
        _uiState.value = _uiState.value.copy(currentPosition = position)
        mediaController?.seekTo(position)
    }

    /**
     * Changes only the UI state. The controller is not told.
     */
    fun updatePosition(position: Long) {
        _uiState.value = _uiState.value.copy(currentPosition = position)
    }

    /**
     * Changes only the UI state. The next poll or ready event overwrites it with the controller's
     * duration.
     */
    fun updateDuration(duration: Long) {
        _uiState.value = _uiState.value.copy(duration = duration)
    }

    /**
     * The modes cycle SINGLE, RANDOM, SEQUENCE and back. The mode only affects the index choice in
     * this class; no repeat or shuffle mode is set on the controller.
     */
    fun switchPlayMode() {
        val newMode = when (_uiState.value.playMode) {
            PlayMode.SINGLE -> PlayMode.RANDOM
            PlayMode.RANDOM -> PlayMode.SEQUENCE
            PlayMode.SEQUENCE -> PlayMode.SINGLE
        }
        _uiState.value = _uiState.value.copy(playMode = newMode)
    }

    /**
     * 更新歌词
     */
    fun updateLyric(lyric: String?) {
        // A null lyric clears the parsed lines. The raw text is stored as given either way.
        val parsed = if (lyric != null) {
            val parsedList = LrcParser.parse(lyric)
            Log.d("PlayerViewModel", "LrcParser parsed ${parsedList.size} lines from ${lyric.length} chars")
            // Non-empty text that parses to zero lines is logged with its first 200 characters.
            if (parsedList.isEmpty() && lyric.isNotEmpty()) {
                Log.w("PlayerViewModel", "Lyric text is not empty but parsing returned 0 lines! Content: ${lyric.take(200)}")
            }
            parsedList
        } else {
            Log.d("PlayerViewModel", "updateLyric called with null")
            emptyList()
        }
        // currentLyricIndex goes back to -1 so that the next poll recomputes it against the new
        // lines.
        _uiState.value = _uiState.value.copy(
            lyric = lyric,
            parsedLyrics = parsed,
            currentLyricIndex = -1
        )
    }

    /**
     * 更新当前歌词行索引（根据播放进度）
     */
    fun updateCurrentLyricIndex() {
        // With no parsed lines, nothing is highlighted and the index stays as it is.
        val state = _uiState.value
        if (state.parsedLyrics.isEmpty()) return
        
        val currentIndex = LrcParser.getCurrentLineIndex(state.parsedLyrics, state.currentPosition)
        // The state is written only when the line changes, not on every 200 ms poll.
        if (currentIndex != state.currentLyricIndex) {
            _uiState.value = _uiState.value.copy(currentLyricIndex = currentIndex)
        }
    }

    /**
     * 加载歌词
     * 有缓存用缓存，没缓存再请求后端
     */
    fun loadLyric(music: Music) {
        val baseUrl = NetworkModule.SERVER_URL
        // Both the URL and the lyric field are needed: the URL for downloading and the field as
        // the cache file name.
        val lyricUrl = music.getLyricUrl(baseUrl)
        val lyricFilename = music.lyric
        
        Log.d("PlayerViewModel", "loadLyric called for: ${music.name}")
        Log.d("PlayerViewModel", "lyric field: $lyricFilename")
        Log.d("PlayerViewModel", "lyricUrl: $lyricUrl")
        
        // A song without lyric data clears the lyric state at once and does no IO.
        if (lyricUrl == null || lyricFilename.isNullOrEmpty()) {
            Log.d("PlayerViewModel", "No lyric available for this song")
            updateLyric(null)
            return
        }
        
        // File and network work runs on IO, and each result is handed back through
        // withContext(Main) before updateLyric writes the state, unless the song has changed
        // meanwhile.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 检查缓存是否有歌词
                if (cacheManager.isLyricCached(lyricFilename)) {
                    // 从缓存加载
                    Log.d("PlayerViewModel", "Lyric found in cache: $lyricFilename")
                    val cachedFile = cacheManager.getLyricCacheFile(lyricFilename)
                    val content = readLyricWithEncoding(cachedFile)
                    Log.d("PlayerViewModel", "Lyric content length: ${content.length}, preview: ${content.take(100)}")
                    withContext(Dispatchers.Main) {
                        if (_uiState.value.currentMusic?.lyric == lyricFilename) updateLyric(content)
                    }
                } else {
                    // 从后端下载
                    Log.d("PlayerViewModel", "Downloading lyric from: $lyricUrl")
                    val token = tokenManager.getAccessToken()
                    // On a cache miss, the lyric is downloaded into the cache and read from there,
                    // so both paths read the same file.
                    val success = cacheManager.downloadLyric(lyricUrl, lyricFilename, token)
                    Log.d("PlayerViewModel", "Download lyric result: $success")
                    if (success) {
                        val cachedFile = cacheManager.getLyricCacheFile(lyricFilename)
                        val content = readLyricWithEncoding(cachedFile)
                        Log.d("PlayerViewModel", "Downloaded lyric content length: ${content.length}, preview: ${content.take(100)}")
                        withContext(Dispatchers.Main) {
                            if (_uiState.value.currentMusic?.lyric == lyricFilename) updateLyric(content)
                        }
                    } else {
                        Log.e("PlayerViewModel", "Failed to download lyric")
                    }
                }
            } catch (e: Exception) {
                // Any exception from the cache or the read is logged and swallowed, leaving the
                // state unchanged.
                Log.e("PlayerViewModel", "Error loading lyric", e)
                e.printStackTrace()
            }
        }
    }
    
    /**
     * 读取歌词文件，处理编码问题
     * 尝试 UTF-8 和 GBK 两种编码
     */
    private fun readLyricWithEncoding(file: java.io.File): String {
        // The whole file is read into memory. An empty file yields an empty string, which
        // updateLyric parses to zero lines.
        val bytes = file.readBytes()
        if (bytes.isEmpty()) return ""
        
        // 检查 BOM
        val content = if (bytes.size >= 3 && 
            bytes[0] == 0xEF.toByte() && 
            bytes[1] == 0xBB.toByte() && 
            bytes[2] == 0xBF.toByte()) {
            // UTF-8 BOM
            bytes.copyOfRange(3, bytes.size)
        } else {
            // Without the leading marker that the check above matches, the bytes are decoded as
            // they are.
            bytes
        }
        
        // 尝试 UTF-8 解码
        val utf8Result = String(content, Charsets.UTF_8)
        
        // 检查是否包含乱码特征（替换字符等）
        val hasGarbled = utf8Result.contains("\uFFFD") || 
                        (utf8Result.contains("?") && utf8Result.contains("[") && !utf8Result.contains("["))
        
        // Decoding invalid UTF-8 puts U+FFFD replacement characters in the result. If any are
        // present, the bytes are decoded again as GBK.
        if (hasGarbled) {
            // 尝试 GBK 解码（常见中文编码）
            try {
                // Charset.forName throws if GBK is not available, and the UTF-8 text is then used
                // as it was.
                return String(content, Charset.forName("GBK"))
            } catch (e: Exception) {
                return utf8Result
            }
        }
        
        return utf8Result
    }

    /**
     * 切换收藏状态
     */
    fun toggleFavorite() {
        // The state is read before the coroutine starts, so the add-or-remove choice follows the
        // state at the moment of the tap.
        val state = _uiState.value
        val currentMusic = state.currentMusic ?: return
        
        viewModelScope.launch {
            try {
                // Without a user id, nothing is sent and the state stays unchanged.
                val userId = tokenManager.getUserId() ?: return@launch
                if (state.isFavorite) {
                    // 取消收藏
                    if (state.currentLoveId != null) {
                        // Removal uses the stored love record id when there is one; otherwise it
                        // deletes by song id and user.
                        loveRepository.deleteLoveById(state.currentLoveId)
                    } else {
                        loveRepository.deleteLove(Love(id = currentMusic.id, userId = userId.toInt()))
                    }
                } else {
                    // 添加收藏
                    loveRepository.addLove(Love(id = currentMusic.id, userId = userId.toInt(), name = "我的喜欢"))
                }
                // The flag is flipped only after the repository call returns. If the call throws,
                // the catch only logs it and the old state stays.
                _uiState.value = _uiState.value.copy(
                    isFavorite = !state.isFavorite,
                    currentLoveId = if (state.isFavorite) null else state.currentLoveId
                )
                // 重新加载收藏状态
                if (!state.isFavorite) {
                    // After adding, the status is reloaded so that the new record's loveId is
                    // known for a later removal.
                    checkFavoriteStatus()
                }
            } catch (e: Exception) {
                Log.e("PlayerViewModel", "Toggle favorite failed", e)
            }
        }
    }

    /**
     * 检查当前歌曲的收藏状态
     */
    fun checkFavoriteStatus() {
        // Does nothing when no song is loaded.
        val currentMusic = _uiState.value.currentMusic ?: return
        viewModelScope.launch {
            try {
                val userId = tokenManager.getUserId() ?: return@launch
                // Reads every loved record in one page of up to 9999, as the full song list is
                // read, so the song's membership is decided over all of them.
                val result = loveRepository.getLoveByPage(userId.toInt(), null, 1, 9999)
                // When the result is a failure, nothing is written, so the flag keeps the false
                // value set during the song change.
                result.onSuccess { pageResult ->
                    val isLoved = pageResult.records.any { it.id == currentMusic.id }
                    // loveId is the server's record id for this song, which toggleFavorite uses to
                    // delete it.
                    val loveId = pageResult.records.find { it.id == currentMusic.id }?.loveId
                    _uiState.value = _uiState.value.copy(
                        isFavorite = isLoved,
                        currentLoveId = loveId
                    )
                }
            } catch (e: Exception) {
                Log.e("PlayerViewModel", "Check favorite status failed", e)
            }
        }
    }

    /**
     * 保存当前播放状态到今日歌单
     * 使用Mutex防止并发操作导致的重复
     */
    private fun saveToDailyPlaylist(music: Music) {
        // Each call runs in its own coroutine, but the lock makes these calls run one at a time.
        viewModelScope.launch {
            // 使用Mutex确保同一时间只有一个协程在操作
            dailyPlaylistMutex.withLock {
                try {
                    // Without a user id, nothing is saved.
                    val userId = tokenManager.getUserId() ?: return@withLock
                    // The date uses the device's default time zone and locale, so the daily
                    // playlist switches at local midnight.
                    val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                        .format(java.util.Date())
                    
                    // 检查是否需要获取/创建今日歌单（避免重复调用）
                    if (currentDailyDate != today || currentDailyPlaylistId == null) {
                        // The id is fetched again when the day changes or no id is held yet.
                        // Otherwise the cached id is reused, so usually only the first save of a
                        // day calls getOrCreateDailyPlaylist.
                        currentDailyDate = today
                        currentDailyPlaylistId = playlistRepository.getOrCreateDailyPlaylist(today, userId)
                    }
                    
                    // When no id could be obtained, the song is not saved.
                    currentDailyPlaylistId?.let { playlistId ->
                        // 使用带去重的添加方法
                        playlistRepository.addToDailyPlaylistIfNotExists(playlistId, music)
                    }
                } catch (e: Exception) {
                    // A failure is logged and released with the lock, so later saves still run.
                    Log.e("PlayerViewModel", "Failed to save to daily playlist", e)
                }
            }
        }
    }

    /**
     * 创建 MediaItem
     */
    private fun createMediaItem(music: Music): MediaItem {
        // 使用真实播放 URL
        val baseUrl = NetworkModule.SERVER_URL
        // Both URLs come from the Music helpers, and the cover URL is an empty string when the
        // song has no cover.
        val audioUrl = music.getAudioUrl(baseUrl)
        val coverUrl = music.getCoverUrl(baseUrl)

        Log.d("PlayerViewModel", "Creating MediaItem for: ${music.name}")
        Log.d("PlayerViewModel", "Audio URL: $audioUrl")
        Log.d("PlayerViewModel", "Filename: ${music.filename}")

        // Only the URI and the title, artist, album and artwork metadata are set. An empty cover
        // URL gives no artwork URI rather than an empty one.
        return MediaItem.Builder()
            .setUri(audioUrl)
            .setMediaMetadata(
                androidx.media3.common.MediaMetadata.Builder()
                    .setTitle(music.name)
                    .setArtist(music.singer)
                    .setAlbumTitle(music.album)
                    .setArtworkUri(if (coverUrl.isNotEmpty()) android.net.Uri.parse(coverUrl) else null)
                    .build()
            )
            .build()
    }

    /**
     * 增加流量统计
     */
    private fun increaseTraffic(music: Music) {
        // 使用 filename 作为唯一标识增加流量
        music.filename?.let { filename ->
            viewModelScope.launch {
                // The call is launched and not awaited; its result is not checked, and songs
                // without a filename get no play count.
                musicRepository.playMusic(filename)
            }
        }
    }

    // ==================== 缓存相关 ====================

    /**
     * 缓存音乐资源（音频、封面、歌词）
     */
    private fun cacheMusicResources(music: Music) {
        // Audio, cover and lyric are cached in that order under one try block, so an exception in
        // an earlier step skips the later ones.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val baseUrl = NetworkModule.SERVER_URL
                val token = tokenManager.getAccessToken()
                
                // 缓存音频
                music.filename?.let { filename ->
                    if (!cacheManager.isAudioCached(filename)) {
                        // Audio is downloaded only when the song has a filename and the file is
                        // not already cached.
                        cacheManager.downloadAudio(music.getAudioUrl(baseUrl), filename, token)
                    }
                }
                
                // 缓存封面（优先使用 imgs，其次使用 remoteImg 的文件名）
                val coverUrl = music.getCoverUrl(baseUrl)
                // No cover URL means no cover download.
                if (coverUrl.isNotEmpty()) {
                    // 封面文件名：优先 imgs，其次从 remoteImg 提取
                    val coverFilename = music.imgs ?: music.remoteImg?.substringAfterLast("/")
                    // The cover is cached under imgs or, failing that, under the last path segment
                    // of remoteImg. For example, a remoteImg ending in a/b/c.jpg is stored as
                    // c.jpg.
                    if (coverFilename != null && !cacheManager.isImageCached(coverFilename)) {
                        cacheManager.downloadImage(coverUrl, coverFilename)
                    }
                }
                
                // 缓存歌词
                music.lyric?.let { lyricFilename ->
                    if (!cacheManager.isLyricCached(lyricFilename)) {
                        val lyricUrl = music.getLyricUrl(baseUrl)
                        // The lyric download runs only when the song has both a lyric file name
                        // and a lyric URL, the same condition loadLyric checks.
                        if (lyricUrl != null) {
                            cacheManager.downloadLyric(lyricUrl, lyricFilename, token)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取缓存大小
     */
    fun getCacheSize(): Long = cacheManager.getCacheSize()

    /**
     * 清除缓存
     */
    fun clearCache() {
        // Runs on the caller's thread. The player's state and any loaded items are left as they
        // are.
        cacheManager.clearCache()
    }

    /**
     * Runs once, when the ViewModel is discarded.
     */
    override fun onCleared() {
        super.onCleared()
        // The poll loop belongs to viewModelScope, which is cancelled at this point as well.
        progressJob?.cancel()
        // Releasing the controller disconnects this screen from the session.
        mediaController?.release()
        // releaseFuture also covers a connection that is still pending: it is cancelled, or its
        // controller is released once it completes.
        controllerFuture?.let { MediaController.releaseFuture(it) }
    }
}
