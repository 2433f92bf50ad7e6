package cn.ixtezo.anleapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.compose.rememberNavController
import cn.ixtezo.anleapp.data.local.ThemeManager
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.navigation.IxteZoNavHost
import cn.ixtezo.anleapp.ui.theme.IxteZoTheme
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 应用主 Activity（Compose 版本）
 *
 * enableEdgeToEdge() 启用沉浸式状态栏和导航栏，content 延伸到屏幕边缘。
 */
@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    // ThemeManager：管理应用主题状态，由 Hilt 字段注入
    @Inject lateinit var themeManager: ThemeManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as IxteZoApp).component.inject(this)

        // 启用边到边显示：内容延伸到系统栏下方
        enableEdgeToEdge()

        // Until ThemeManager's flows emit, the initial values apply, so the first frame uses the
        // GREEN theme in dark mode and may switch once the saved settings arrive.
        setContent {
            // 从 ThemeManager 收集当前主题和暗黑模式状态
            val currentTheme by themeManager.currentTheme.collectAsState(initial = "GREEN")
            val isDarkMode by themeManager.isDarkMode.collectAsState(initial = true)

            // 应用 Material 3 主题，根据当前主题和暗黑模式设置配色方案
            IxteZoTheme(
                currentTheme = currentTheme,
                isDarkMode = isDarkMode
            ) {
                // Edge-to-edge lets content draw under the system bars; each screen's Scaffold
                // applies the inset padding. One PlayerViewModel serves every route.
                val playerViewModel: PlayerViewModel = appViewModel()
                IxteZoNavHost(rememberNavController(), playerViewModel)
            }
        }
    }
}
