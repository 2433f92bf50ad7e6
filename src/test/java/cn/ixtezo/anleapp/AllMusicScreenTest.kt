/*
 * Drives the all-music screen of MainActivity under Robolectric, with TestServer.start() run once
 * per class. Each test launches the activity inside ActivityScenario.use, so it is closed
 * afterwards. The first test runs letter jump, singer filter, pull-to-refresh and keyword search
 * in that order, and each step starts from the list state the one before left. The second test
 * selects two songs, adds them to a new collection, and then checks that collection through a
 * CollectionViewModel taken from the app component's factory.
 */
package cn.ixtezo.anleapp

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.viewmodel.CollectionViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AllMusicScreenTest {
    companion object {
        /**
         * Runs when the class is first initialized, so TestServer.start() is called before any
         * test instance or rule is built.
         */
        init { TestServer.start() }
    }

    /**
     * An empty rule sets no content of its own. It reaches the composition of whatever activity
     * the test launches, so every query must come after ActivityScenario.launch.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    /**
     * Waits up to 10 seconds for at least one node whose whole text equals the string. The node
     * only has to be composed, not shown.
     */
    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun openAllMusic() {
        // isSelectable picks the navigation item out of other nodes with the same text. The wait
        // for a known song marks the list as loaded.
        compose.onNode(hasText("全部音乐") and isSelectable()).performClick()
        waitText("白昼")
    }

    @Test
    fun jumpsByLetterAndFiltersBySingerAndKeyword() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openAllMusic()
            // The song lower down the list is not composed yet. Only one index-letter node exists,
            // so onNodeWithText below finds a single match.
            compose.onAllNodes(hasText("星河")).assertCountEquals(0)
            compose.onAllNodes(hasText("X")).assertCountEquals(1)
            compose.onNodeWithText("X").performTouchInput { down(center); up() }
            waitText("星河")
            compose.onNodeWithText("星河").assertIsDisplayed()
            // Scrolled back by hand, the same letter jumps again.
            compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("星河"))).performScrollToIndex(0)
            // Zero matches here proves the scroll really left that song, so the wait after the
            // second tap cannot pass on the old position.
            compose.onAllNodes(hasText("星河")).assertCountEquals(0)
            compose.onNodeWithText("X").performTouchInput { down(center); up() }
            waitText("星河")

            // hasClickAction picks the singer's chip. With the singer chosen, that singer's songs
            // show and the other singer's song drops out.
            compose.onNode(hasText("周远") and hasClickAction()).performClick()
            waitText("Midnight Train")
            compose.onNodeWithText("远方").assertExists()
            compose.onAllNodes(hasText("星河")).assertCountEquals(0)
            // A refresh with the singer chosen keeps every song for when the singer is cleared.
            compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("远方"))).performTouchInput { swipeDown() }
            // Pull-to-refresh shows an indeterminate progress bar. Waiting until none is left
            // means the refresh finished before the chip is touched again.
            compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
            // Clicking the chosen chip clears the filter, and the letter index coming back shows
            // the full list survived the refresh. The singer is then chosen again for the search.
            compose.onNode(hasText("周远") and isSelectable()).performClick()
            waitText("X")
            compose.onNode(hasText("周远") and isSelectable()).performClick()
            waitText("Midnight Train")

            compose.onNodeWithContentDescription("搜索").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("Midnight")
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("远方")).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Midnight Train").assertExists()
        }
    }

    @Test
    fun addsSelectedSongsToNewCollection() {
        loginNewUser()
        // The nanoTime suffix gives each run its own collection name, so songs added by earlier
        // runs against the same server are not counted.
        val name = "合集" + System.nanoTime()
        ActivityScenario.launch(MainActivity::class.java).use {
            openAllMusic()
            compose.onNodeWithText("白昼").performTouchInput { longClick() }
            compose.onNodeWithText("Blue Harbor").performClick()
            compose.onNodeWithText("已选择 2 首").assertExists()
            compose.onNodeWithContentDescription("添加到合集").performClick()
            compose.onNodeWithText("新合集名称").performTextInput(name)
            compose.onNodeWithText("新建并添加").performClick()
            val app = ApplicationProvider.getApplicationContext<IxteZoApp>()
            val collections = app.component.viewModelFactory().create(CollectionViewModel::class.java)
            // 添加请求是异步发出的：未齐时重新加载该合集
            waitFor {
                val state = collections.uiState.value
                val ids = state.collections.mapNotNull { it.id }.toSet()
                // The ids are compared as a set, so order does not matter, and mapNotNull drops
                // entries without an id. A reload is only requested while nothing is loading, so a
                // reload in progress is not restarted on every check.
                if (!state.isLoading && ids != setOf(11, 41)) collections.selectCollection(name)
                ids == setOf(11, 41)
            }
        }
    }
}
