/*
 * Runs playback in a media session service. onCreate injects dependencies, builds an OkHttp-backed
 * ExoPlayer and wraps it in a session; onDestroy releases both.
 */
package cn.ixtezo.anleapp.service

import androidx.media3.common.AudioAttributes
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import cn.ixtezo.anleapp.IxteZoApp
import cn.ixtezo.anleapp.data.cache.MusicCacheManager
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.di.NetworkModule
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 音乐播放服务：ExoPlayer 加 MediaSession，界面通过 MediaController 连接。
 * 音频经 OkHttp 获取，带已保存的 Token，已缓存的歌曲直接从本地缓存播放。
 */
@AndroidEntryPoint
@androidx.annotation.OptIn(UnstableApi::class)
class MusicPlaybackService : MediaSessionService() {

    @Inject lateinit var tokenManager: TokenManager
    @Inject lateinit var cacheManager: MusicCacheManager

    private var mediaSession: MediaSession? = null

    override fun onCreate() {
        // Injection must come before the client is built, because reading the lateinit fields
        // earlier throws.
        super.onCreate()
        (application as IxteZoApp).component.injectMusicPlaybackService(this)

        // Builds a client separate from the component's, but with the same token and cache
        // interceptors.
        val client = NetworkModule.provideOkHttpClient(tokenManager, cacheManager)
        // Passing true lets the player handle audio focus, and an audio-becoming-noisy event, such
        // as unplugging headphones, pauses playback.
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(client)))
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .setHandleAudioBecomingNoisy(true)
            .build()
        mediaSession = MediaSession.Builder(this, player).build()
        // 播放通知使用应用创建的通知渠道
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(IxteZoApp.CHANNEL_ID_MUSIC)
                .build()
        )
    }

    /**
     * Every controller gets the same session; after onDestroy this returns null.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        // The player is released along with the session, before the field is cleared and super
        // runs.
        mediaSession?.run {
            player.release()
            release()
        }
        mediaSession = null
        super.onDestroy()
    }
}
