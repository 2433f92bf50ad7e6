/*
 * Sets up the application at process start. It builds the Dagger component, then registers the
 * notification channel for music playback under CHANNEL_ID_MUSIC. MainActivity reads `component`
 * to inject itself, so the component must be assigned before any activity asks for it.
 */
package cn.ixtezo.anleapp

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import cn.ixtezo.anleapp.di.AppComponent
import cn.ixtezo.anleapp.di.DaggerAppComponent
import dagger.hilt.android.HiltAndroidApp

/**
 * 应用 Application 类
 * 应用入口；@HiltAndroidApp 注解，触发 Hilt 代码生成
 * 生成的 Hilt_IxteZoApp 作为应用级依赖容器的基类
 * 为整个应用提供依赖注入能力
 */
@HiltAndroidApp
class IxteZoApp : Application() {

    companion object {
        // 定义通知通道 ID，Android 8.0+ 必填；同一通道的通知共享设置（重要程度、声音等）。
        const val CHANNEL_ID_MUSIC = "ixtezo_playback"
        // 通道名称，显示在系统设置中，用户可在系统设置中管理此通道的通知权限和行为。
        const val CHANNEL_NAME_MUSIC = "音乐播放"
    }

    // 应用级依赖容器，Activity、Service 与 ViewModel 都从这里取依赖
    lateinit var component: AppComponent

    /**
     * 应用启动时执行的逻辑，此处用于创建通知渠道
     */
    override fun onCreate() {
        super.onCreate()
        // Activities read this lateinit field in their own onCreate, which runs after this, so it
        // is already set by then.
        component = DaggerAppComponent.factory().create(this)
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        val musicChannel = NotificationChannel(
            CHANNEL_ID_MUSIC,
            CHANNEL_NAME_MUSIC,
            NotificationManager.IMPORTANCE_LOW  // 低重要性：不发出声音
        ).apply {
            description = "音乐播放控制通知"
            setShowBadge(false)                 // 不显示角标（Badge）
        }
        val manager = getSystemService(NotificationManager::class.java)
        // Once a channel with this ID exists, calling this again keeps the existing importance.
        manager.createNotificationChannel(musicChannel)
    }
}
