/*
 * Drives the collection, comment, playlist and offline-music screens of MainActivity under
 * Robolectric. UI taps are mixed with view models taken from the app component's factory. Where
 * setup through the UI would be slow, a test seeds data through a view model, either before
 * launching the activity or while it runs, and then checks the screen shows that data. waitShown,
 * tapText and tapIcon wait for a node before acting, since the screens fill in from server calls.
 */
package cn.ixtezo.anleapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.CollectionViewModel
import cn.ixtezo.anleapp.viewmodel.OfflineViewModel
import cn.ixtezo.anleapp.viewmodel.PlaylistViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    companion object {
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    /**
     * This is a getter, so each use fetches the application and its component's factory again.
     */
    private val factory get() = ApplicationProvider.getApplicationContext<IxteZoApp>().component.viewModelFactory()

    /**
     * Compares presence with shown, so passing shown = false waits for the nodes to disappear
     * instead of appear.
     */
    private fun waitShown(matcher: SemanticsMatcher, shown: Boolean = true, timeout: Long = 10_000) =
        compose.waitUntil(timeout) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == shown }

    /**
     * onFirst taps the first of possibly several matching nodes. tapIcon, by contrast, needs
     * exactly one node with the description.
     */
    private fun tapText(text: String) { waitShown(hasText(text)); compose.onAllNodesWithText(text).onFirst().performClick() }
    private fun tapIcon(desc: String) { waitShown(hasContentDescription(desc)); compose.onNodeWithContentDescription(desc).performClick() }

    @Test
    fun collectionTabListsCollectionsAndDetailShowsAndRemovesSong() {
        loginNewUser()
        val collections = factory.create(CollectionViewModel::class.java)
        // Adding only starts once the view model holds the logged-in user's id.
        waitFor { collections.uiState.value.currentUserId != null }
        collections.addToCollection(musicId = 1, collectionName = "通勤/早班")
        waitFor { collections.uiState.value.collections.isNotEmpty() }
        // A second add reloads the collection from its first page.
        collections.addToCollection(musicId = 2, collectionName = "通勤/早班")
        // Both songs, ids 1 and 2, must be in the collection after the reload.
        waitFor { collections.uiState.value.collections.mapNotNull { it.id }.toSet() == setOf(1, 2) }

        ActivityScenario.launch(MainActivity::class.java).use {
            tapText("收藏")
            tapIcon("新建合集")
            compose.onNode(hasSetTextAction()).performTextInput("睡前")
            tapText("确定")
            // Excluding nodes with a set-text action skips the text field that held the typed
            // name, so this matches only a shown entry.
            waitShown(hasText("睡前") and !hasSetTextAction())

            tapText("通勤/早班")
            waitShown(hasText("星河"))
            // Index 0 takes the first remove button when the detail lists several songs.
            compose.onAllNodesWithContentDescription("移除")[0].performClick()
            waitShown(hasText("星河"), shown = false)
        }
    }

    @Test
    fun postsSeesAndDeletesOwnComment() {
        loginNewUser()
        ActivityScenario.launch(MainActivity::class.java).use {
            tapText("琥珀")
            tapIcon("评论")
            waitShown(hasText("暂无评论"))
            compose.onNode(hasSetTextAction()).performTextInput("   ")
            tapIcon("发送")
            // performTextReplacement overwrites whatever the field holds after the blank send.
            compose.onNode(hasSetTextAction()).performTextReplacement("前奏好听")
            tapIcon("发送")
            waitShown(hasText("前奏好听") and !hasSetTextAction())
            waitShown(hasContentDescription("删除"))
            // The blank post added nothing: the new comment is the only one, and it is ours.
            compose.onAllNodesWithContentDescription("删除").assertCountEquals(1)
            compose.onNodeWithText("测试用户").assertExists()

            tapIcon("删除")
            waitShown(hasText("前奏好听"), shown = false)
            waitShown(hasText("暂无评论"))
        }
    }

    @Test
    fun playlistCreateAddRemoveRenameDelete() {
        loginNewUser()
        ActivityScenario.launch(MainActivity::class.java).use {
            tapText("我的")
            tapText("我的歌单")
            tapIcon("新建歌单")
            compose.onNode(hasSetTextAction()).performTextInput("晨跑")
            tapText("确定")
            waitShown(hasText("晨跑") and !hasSetTextAction())

            val playlists = factory.create(PlaylistViewModel::class.java)
            waitFor { playlists.uiState.value.playlists.any { it.name == "晨跑" } }
            // The new playlist's id is read from the view model, so a song can be added without
            // going through the UI.
            val id = playlists.uiState.value.playlists.first { it.name == "晨跑" }.id
            playlists.addMusicToPlaylist(id, Music(id = 1, name = "星河", singer = "林夏"))

            tapText("晨跑")
            waitShown(hasText("星河"))
            tapIcon("移除")
            waitShown(hasText("星河"), shown = false)

            tapIcon("重命名")
            compose.onNode(hasSetTextAction()).performTextReplacement("夜跑")
            tapText("确定")
            waitShown(hasText("夜跑") and !hasSetTextAction())

            tapIcon("删除歌单")
            waitShown(hasText("暂无歌单"))
            // After deletion, no node anywhere still shows the renamed playlist.
            assertTrue(compose.onAllNodesWithText("夜跑").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun offlineSyncCachesEverySongAndClearResetsCounts() {
        // Created before launch, so its totals and loading flag can be compared with the screen
        // once the screen fills in.
        val offline = factory.create(OfflineViewModel::class.java)
        ActivityScenario.launch(MainActivity::class.java).use {
            tapText("我的")
            tapText("离线音乐")
            // "已缓存 0 / 0" shows before the song list arrives; sync only once the total is known.
            var total = 0
            waitFor(30_000) {
                total = compose.onAllNodes(hasText("已缓存 0 /", substring = true)).fetchSemanticsNodes()
                    .firstOrNull()?.config?.get(SemanticsProperties.Text)?.first()?.text
                    ?.substringAfter("/ ")?.toInt() ?: 0
                total > 0
            }
            // The fetch into the empty local store ended its loading state.
            waitFor { offline.uiState.value.totalCount == total }
            assertFalse(offline.uiState.value.isLoading)
            tapText("全部同步")
            // Sixty seconds allows every song to download before the counter reads the total over
            // the total.
            waitShown(hasText("已缓存 $total / $total"), timeout = 60_000)

            tapText("清除缓存")
            waitShown(hasText("已缓存 0 / $total"))
            // Clearing resets the cached count to zero against the unchanged total, and the size
            // to 0B.
            compose.onNodeWithText("缓存大小：0B").assertExists()
        }
    }
}
