package cn.ixtezo.anleapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.local.ThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    @Test
    fun startsOnHomeWithSavedTheme() {
        val themeManager = ThemeManager(ApplicationProvider.getApplicationContext())
        runBlocking { themeManager.setTheme("BLUE"); themeManager.setDarkMode(false) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("热门音乐")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("安乐云音乐").assertExists()
        }
    }
}
