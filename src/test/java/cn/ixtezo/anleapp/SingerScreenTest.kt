package cn.ixtezo.anleapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.viewmodel.SingerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SingerScreenTest {
    companion object {
        /**
         * The companion init runs when the class loads, before any test, so the server setting
         * exists before the app first touches the network.
         */
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    /**
     * Reports a failed scroll, such as to an index not yet loaded, as false instead of throwing.
     */
    private fun scrollTo(index: Int) = runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToIndex(index) }.isSuccess

    @Test
    fun singerSongsPageByThirtyAndBackReturnsToList() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNode(hasText("歌手") and isSelectable()).performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("周远")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("林夏"))
            compose.onNodeWithText("林夏").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("星河")).fetchSemanticsNodes().isNotEmpty() }
            // The first page holds indices 0 to 29, so index 30 must not exist yet.
            assertFalse(scrollTo(30))
            scrollTo(29)
            compose.onNodeWithText("琥珀").assertIsDisplayed()
            // Retries until index 34 exists, which means a second page arrived after the list
            // reached the end of the first.
            compose.waitUntil(10_000) { scrollTo(34) }
            compose.onNodeWithText("Summer Letter").assertIsDisplayed()

            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(5_000) { compose.onAllNodes(hasText("周远")).fetchSemanticsNodes().isNotEmpty() }
            // After back, no song of the chosen singer may remain on screen.
            compose.onAllNodes(hasText("星河")).assertCountEquals(0)
        }

        // Another singer chosen while the first one's page is loading gets their own songs.
        val singers = ApplicationProvider.getApplicationContext<IxteZoApp>().component.viewModelFactory()
            .create(SingerViewModel::class.java)
        singers.selectSinger("林夏")
        // Made at once, while the first singer's songs are still loading.
        singers.selectSinger("周远")
        waitFor { singers.uiState.value.singerMusics.isNotEmpty() && !singers.uiState.value.isLoadingMusics }
        // A late reply for the first singer must not have replaced the second singer's songs.
        assertEquals(setOf("周远"), singers.uiState.value.singerMusics.map { it.singer }.toSet())
    }
}
