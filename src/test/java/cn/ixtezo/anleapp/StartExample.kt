package cn.ixtezo.anleapp

import android.graphics.Bitmap
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the stand-in server, then MainActivity under Robolectric as its host,
 * a PNG of the screen (target/screen.png) and the Compose semantics tree on stdout.
 * Run with `mvn test -Dtest=StartExample`; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {
    companion object {
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("热门音乐")).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            scenario.onActivity { activity ->
                File("target/screen.png").outputStream().use { screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Stand-in server: ${TestServer.url}")
            println("Screenshot: ${File("target/screen.png").absolutePath}")
            println(compose.onRoot().printToString())
        }
    }
}
