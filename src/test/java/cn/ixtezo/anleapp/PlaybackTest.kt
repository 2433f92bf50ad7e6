/*
 * Plays songs through PlayerViewModel under Robolectric and checks the server's play count,
 * lyrics, play modes, favourites and today's playlist. View models come from the app component's
 * factory. serverData calls the test server with its own OkHttpClient to read values back. The
 * main looper is advanced by hand with shadowOf, since Robolectric runs queued main-thread work
 * only when the test idles it.
 */
package cn.ixtezo.anleapp

import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.viewmodel.CollectionViewModel
import cn.ixtezo.anleapp.viewmodel.PlayMode
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel
import cn.ixtezo.anleapp.viewmodel.PlaylistViewModel
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    companion object {
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    private val app get() = ApplicationProvider.getApplicationContext<IxteZoApp>()
    /**
     * The first two songs carry a lyric file and the third has none, which the stale-lyric check
     * below relies on.
     */
    private val songs = listOf(
        Music(id = 1, name = "星河", singer = "林夏", filename = "星河-林夏.mp3", lyric = "星河.lrc", imgs = "cover2.png"),
        Music(id = 2, name = "晨光", singer = "林夏", filename = "晨光-林夏.mp3", lyric = "晨光.lrc", imgs = "cover3.png"),
        Music(id = 3, name = "微风", singer = "林夏", filename = "微风-林夏.mp3", imgs = "cover4.png"),
    )

    private fun serverData(path: String): JSONObject {
        // The endpoint is called with POST and an empty body, and the JSON's data object is
        // returned.
        val request = Request.Builder().url("${TestServer.url}/app/music/$path").post("".toRequestBody()).build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getJSONObject("data") }
    }

    /**
     * optInt yields 0 when the field is missing.
     */
    private fun playCount(id: Int) = serverData("detail?id=$id").optInt("playback")

    /**
     * Requiring duration > 0 waits for the song at that index to load, not just for the index to
     * change.
     */
    private fun PlayerViewModel.waitForIndex(index: Int) = waitFor { uiState.value.currentIndex == index && uiState.value.duration > 0 }

    @Test
    fun playsAListThroughTheServiceAndMovesByMode() {
        loginNewUser()
        val player = app.component.viewModelFactory().create(PlayerViewModel::class.java)
        val countBefore = playCount(1)

        // A song chosen before the controller connects plays once it does.
        player.playMusic(songs[0])
        waitFor { player.uiState.value.duration > 0 }
        // The list is set while the first song plays. Since the list starts with that song, the
        // index becomes 0.
        player.setPlaylist(songs)
        player.waitForIndex(0)
        // 25 steps of 200 ms move the looper about 5 seconds forward. The short real sleeps give
        // background work time between steps, so the position can pass 2000.
        repeat(25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        waitFor { player.uiState.value.currentPosition >= 2000 }
        assertTrue(player.uiState.value.isPlaying)
        assertTrue(player.uiState.value.parsedLyrics.isNotEmpty())
        // The first song's lyric has loaded, and the position has moved past its first timed line.
        assertTrue(player.uiState.value.currentLyricIndex >= 1)

        // SEQUENCE wraps both ways; SINGLE stays; the mode cycles SEQUENCE → SINGLE → RANDOM → SEQUENCE.
        player.playPrevious()
        // From index 0 of 3 songs, previous wraps to the last index, 2.
        player.waitForIndex(2)
        // A lyric load that ends after its song was left doesn't show on the new song.
        player.loadLyric(songs[0])
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // The current song has no lyric file, so any lines here could only come from the late load
        // for the first song.
        assertTrue(player.uiState.value.parsedLyrics.isEmpty())
        player.playNext()
        // From index 2, next wraps to 0 and then moves on to 1.
        player.waitForIndex(0)
        player.playNext()
        player.waitForIndex(1)
        player.switchPlayMode()
        assertEquals(PlayMode.SINGLE, player.uiState.value.playMode)
        player.playNext()
        player.waitForIndex(1)
        // In SINGLE a song that ends mid-list plays again.
        val end = player.uiState.value.duration
        // Seeking 300 ms before the end lets the song finish. A position later found between 500
        // ms and a second before the end shows it started over.
        player.seekTo(end - 300)
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            player.uiState.value.currentPosition in 500 until end - 1000
        }
        assertEquals(1, player.uiState.value.currentIndex)
        player.switchPlayMode()
        assertEquals(PlayMode.RANDOM, player.uiState.value.playMode)
        player.switchPlayMode()
        assertEquals(PlayMode.SEQUENCE, player.uiState.value.playMode)

        // Playing counted on the server and wrote today's playlist, one row per song.
        waitFor { playCount(1) > countBefore }
        val playlists = app.component.viewModelFactory().create(PlaylistViewModel::class.java)
        // The daily playlist is named after today's date in this format.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        waitFor { playlists.uiState.value.playlists.any { it.name == today } }
        playlists.selectPlaylist(playlists.uiState.value.playlists.first { it.name == today }.id)
        waitFor { playlists.uiState.value.songs.size == 3 }
        assertEquals(listOf(1, 2, 3), playlists.uiState.value.songs.map { it.musicId })
    }

    @Test
    fun favouriteTogglesTheLoveCollection() {
        loginNewUser()
        val player = app.component.viewModelFactory().create(PlayerViewModel::class.java)
        player.playMusic(songs[1])
        waitFor { player.uiState.value.duration > 0 }
        player.toggleFavorite()
        // Favouriting sets the flag and the love entry's id, and the collection then holds song id
        // 2.
        waitFor { player.uiState.value.isFavorite && player.uiState.value.currentLoveId != null }
        val collections = app.component.viewModelFactory().create(CollectionViewModel::class.java)
        waitFor { collections.uiState.value.collections.any { it.id == 2 } }
        player.toggleFavorite()
        waitFor { !player.uiState.value.isFavorite }
        // Selecting the collection that is already selected reloads it, so the removal shows.
        collections.selectCollection(collections.uiState.value.selectedCollection)
        waitFor { !collections.uiState.value.isLoading && collections.uiState.value.collections.none { it.id == 2 } }
    }

    @Test
    fun choosingAHotSongOpensThePlayerAndPlays() {
        // The top hot song is read from the server, so the test needs no fixed title.
        val top = serverData("home?size=10").getJSONArray("hotMusic").getJSONObject(0)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(10_000) { compose.onAllNodes(hasText(top.getString("name"))).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasText(top.getString("name")))[0].performClick()
            // This text marks that the player screen opened.
            compose.waitUntil(15_000) { compose.onAllNodes(hasText("播放列表")).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(compose.onAllNodes(hasText(top.getString("singer"), substring = true)).fetchSemanticsNodes().isNotEmpty())
            compose.waitUntil(15_000) {
                // A pause button means playback started. Pressing it must bring back the play
                // button.
                compose.onAllNodes(hasContentDescription("暂停")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithContentDescription("暂停").performClick()
            compose.waitUntil(10_000) {
                compose.onAllNodes(hasContentDescription("播放")).fetchSemanticsNodes().isNotEmpty()
            }
        }
    }
}
