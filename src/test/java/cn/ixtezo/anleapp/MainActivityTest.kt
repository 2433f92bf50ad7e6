/*
 * Checks that MainActivity opens on its home screen in the theme ThemeManager saved beforehand.
 * NATIVE graphics mode makes Robolectric really draw, so a pixel of the screenshot can be compared
 * with the theme's colour.
 */
package cn.ixtezo.anleapp

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.local.ThemeManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    companion object {
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    @Test
    fun startsOnHomeInTheSavedTheme() {
        val themeManager = ThemeManager(ApplicationProvider.getApplicationContext())
        runBlocking {
            themeManager.setTheme("BLUE")
            themeManager.setDarkMode(false)
            // Toggling from light must report dark. The second toggle returns to light, the state
            // the screen is then checked in.
            themeManager.toggleDarkMode()
            assertEquals(true, themeManager.isDarkMode.first())
            themeManager.toggleDarkMode()
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("热门音乐")).fetchSemanticsNodes().isNotEmpty() }
            // Waiting for idle lets the composition settle after the home list appears, before a
            // pixel is read.
            compose.waitForIdle()
            // Below the top bar lies the screen's background: the light blue theme's, 0xFFF5F9FF.
            scenario.onActivity { assertEquals(0xFFF5F9FF.toInt(), screenshot(it).getPixel(5, 70)) }
        }
    }
}
