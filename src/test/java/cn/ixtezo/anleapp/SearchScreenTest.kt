package cn.ixtezo.anleapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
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

    private fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun search(keyword: String, chip: String) {
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(keyword)
        compose.onNodeWithText(chip).performClick()
        compose.onNode(hasText("搜索") and hasClickAction()).performClick()
    }

    @Test
    fun localSearchShowsMatchesAndLoadsMore() {
        ActivityScenario.launch(MainActivity::class.java).use {
            search("林夏", "本地")
            waitText("星河")
            compose.onAllNodes(hasText("远方")).assertCountEquals(0)
            val list = compose.onNode(hasScrollToIndexAction())
            list.performScrollToIndex(19)
            compose.waitUntil(10_000) { runCatching { list.performScrollToIndex(34) }.isSuccess }
            compose.onNodeWithText("Summer Letter").assertIsDisplayed()
        }
    }

    @Test
    fun platformSearchWithoutCookieLeadsToCookieSettings() {
        loginNewUser()
        runBlocking {
            val tokens = TokenManager(ApplicationProvider.getApplicationContext())
            tokens.saveKugouCookie("")
            tokens.saveNeteaseCookie("")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            search("夜航", "网易云")
            waitText("未配置Cookie：酷狗、网易云")
            compose.onNodeWithText("去设置").performClick()
            waitText("酷狗 Cookie")
        }
    }
}
