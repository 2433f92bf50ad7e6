/*
 * Runs searches in MainActivity under Robolectric: a local search with paging, a platform search
 * without cookies, and a platform download followed by an online search. Cookies are written
 * through TokenManager before launch, so the screen starts with them in place. search opens the
 * search field, types the keyword, optionally picks a source chip, and presses the search button.
 */
package cn.ixtezo.anleapp

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.local.TokenManager
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    companion object {
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    private fun waitText(text: String, substring: Boolean = false) = waitShown(hasText(text, substring))

    private fun waitShown(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    private fun search(keyword: String, chip: String? = null) {
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(keyword)
        chip?.let { compose.onNodeWithText(it).performClick() }
        // hasClickAction picks the search button out of any other node showing the same text.
        compose.onNode(hasText("搜索") and hasClickAction()).performClick()
    }

    @Test
    fun localSearchShowsMatchesAndLoadsMore() {
        ActivityScenario.launch(MainActivity::class.java).use {
            search("林夏", "本地")
            waitText("星河")
            // Results are limited to the keyword, so a song by another singer is absent.
            compose.onAllNodes(hasText("远方")).assertCountEquals(0)
            val list = compose.onNode(hasScrollToIndexAction())
            list.performScrollToIndex(19)
            // Scrolling to index 34 fails while fewer items are loaded, so retrying until it
            // succeeds waits for the next page. With 35 results, index 34 is the last one.
            compose.waitUntil(10_000) { runCatching { list.performScrollToIndex(34) }.isSuccess }
            compose.onNodeWithText("Summer Letter").assertIsDisplayed()
        }
    }

    @Test
    fun platformSearchWithoutCookieLeadsToCookieSettings() {
        loginNewUser()
        runBlocking {
            val tokens = TokenManager(ApplicationProvider.getApplicationContext())
            // Empty cookies for both platforms make the notice name both of them.
            tokens.saveKugouCookie("")
            tokens.saveNeteaseCookie("")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            search("夜航", "网易云")
            waitText("未配置Cookie：酷狗、网易云")
            compose.onNodeWithText("去设置").performClick()
            // The button leads to the cookie settings, which are recognised by their field label.
            waitText("酷狗 Cookie")
        }
    }

    @Test
    fun platformDownloadAndOnlineSearchAddSongsToLocalResults() {
        loginNewUser()
        // Only the default platform gets a cookie, so its search can run.
        runBlocking { TokenManager(ApplicationProvider.getApplicationContext()).saveKugouCookie("kg_mid=test") }
        ActivityScenario.launch(MainActivity::class.java).use {
            search("晚风信") // 酷狗 is the platform chosen by default
            // A platform row joins singer, album and platform with middle dots.
            waitShown(hasText("小鹿 · 夏日合集 · 酷狗"))
            compose.onNodeWithContentDescription("下载").performClick()
            // The download button's description changes once the song is saved.
            waitShown(hasContentDescription("已下载"))
            // The local row shows singer and album without the platform.
            compose.onNodeWithText("本地").performClick()
            waitText("小鹿 · 夏日合集")

            compose.onNode(hasSetTextAction()).performTextReplacement("海边的风")
            compose.onNodeWithText("在线搜索：酷狗").performClick()
            // The title must show in a node other than the text field, which holds the same words.
            waitShown(hasText("海边的风") and !hasSetTextAction())
        }
    }
}
