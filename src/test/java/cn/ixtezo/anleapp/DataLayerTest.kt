/*
 * Exercises the repositories and the cache manager directly, without any screen. MusicRepository
 * and AuthRepository reach the test server through the Retrofit and OkHttp client built by
 * NetworkModule's providers. Playlists and the local music copy live in an in-memory Room
 * database. Audio caching is checked against a bare socket server. JUnit builds a new instance for
 * each test, so the fields are rebuilt and every test starts with an empty database, which closeDb
 * releases afterwards.
 */
package cn.ixtezo.anleapp

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.api.MusicApi
import cn.ixtezo.anleapp.data.cache.MusicCacheManager
import cn.ixtezo.anleapp.data.local.AllMusicEntity
import cn.ixtezo.anleapp.data.local.AppDatabase
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.model.RegisterRequest
import cn.ixtezo.anleapp.data.repository.AuthRepository
import cn.ixtezo.anleapp.data.repository.MusicRepository
import cn.ixtezo.anleapp.data.repository.PlaylistRepository
import cn.ixtezo.anleapp.di.NetworkModule
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    companion object {
        init { TestServer.start() }
    }

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * allowMainThreadQueries lets DAO calls run on the test thread that runBlocking occupies.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    private val tokenManager = TokenManager(context)
    private val retrofit = NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient(tokenManager, MusicCacheManager(context)))

    @After fun closeDb() = db.close()

    @Test
    fun musicRepositoryReturnsDataServerMessagesAndThrownErrors() = runBlocking {
        val repository = MusicRepository(NetworkModule.provideMusicApi(retrofit), tokenManager, db.allMusicDao())
        // Page 1 with size 20 comes back full while total is at least 35, so the keyword matches
        // more than one page.
        val page = repository.searchMusic("林夏", 1, 20).getOrThrow()
        assertEquals(20, page.records.size)
        assertTrue(page.total >= 35)
        // The server's error text for an unknown id becomes the message of the failed Result.
        assertEquals("歌曲不存在", repository.getMusicDetail(99999).exceptionOrNull()?.message)

        // Nothing answers at this base URL. The repository must therefore return a failure holding
        // an IOException rather than throw.
        val deadServer = Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(MusicApi::class.java)
        val offline = MusicRepository(deadServer, tokenManager, db.allMusicDao())
        assertTrue(offline.getHomeData().exceptionOrNull() is IOException)

        // The full sync replaces the local copy rather than merging into it.
        db.allMusicDao().insertAll(listOf(AllMusicEntity(99999, "旧歌", null, null, null, null, null, null)))
        val saved = repository.fetchAndSaveAllMusic().getOrThrow()
        assertEquals(saved, repository.getLocalMusicCount())
        assertTrue(repository.getAllLocalMusic().first().none { it.id == 99999 })
        assertTrue(offline.fetchAndSaveAllMusic().isFailure)
        // A failed sync leaves the previously saved rows untouched, and the count stays at the
        // last successful sync.
        assertEquals(saved, repository.getLocalMusicCount())
    }

    @Test
    fun loginStoresTokensAndUserAndReportsTheServersError() = runBlocking {
        val auth = AuthRepository(NetworkModule.provideAuthApi(retrofit), NetworkModule.provideUserApi(retrofit), tokenManager)
        // The nanoTime suffix keeps the login name unused on the server for each run.
        val name = "d" + System.nanoTime()
        val registered = auth.register(RegisterRequest(name, "secret1", "数据用户")).getOrThrow()
        assertTrue(auth.checkLoginName(name).getOrThrow())
        // A second registration under the same name fails with the server's message instead of
        // creating an account.
        assertEquals("登录名已存在", auth.register(RegisterRequest(name, "x", "y")).exceptionOrNull()?.message)

        assertEquals("用户名或密码错误", auth.login(name, "wrong").exceptionOrNull()?.message)
        val user = auth.login(name, "secret1").getOrThrow()
        assertEquals(registered.id, user.id)
        assertEquals(name, tokenManager.getLoginName())
        assertEquals(user.id, tokenManager.getUserId())
        // Login stored the login name and user id, and a token that is not yet expired.
        assertFalse(tokenManager.isTokenExpired())
        assertTrue(auth.refreshAccessToken())
        assertEquals("数据用户", auth.loadUserInfo()?.username)

        // Expiry counts from one minute early; no expiry at all counts as expired.
        tokenManager.saveTokens("a", "r", 59)
        // A validity of 59 falls inside the one-minute margin, so the token already counts as
        // expired. A validity of 61 leaves one second.
        assertTrue(tokenManager.isTokenExpired())
        tokenManager.saveTokens("a", "r", 61)
        assertFalse(tokenManager.isTokenExpired())
        auth.logout()
        // After logout the access token is gone, which counts as expired, and the user info can no
        // longer be loaded.
        assertTrue(tokenManager.isTokenExpired())
        assertNull(tokenManager.getAccessToken())
        assertNull(auth.loadUserInfo())
    }

    @Test
    fun playlistsKeepSongOrderAndTheDayPlaylistHasNoDuplicates() = runBlocking {
        val repository = PlaylistRepository(db.playlistDao())
        val songs = (1..3).map { Music(id = it, name = "歌$it") }
        // The second argument is the owning user id, the same one that getPlaylistsByUser filters
        // on below.
        val id = repository.createPlaylist("跑步", 7)
        repository.addSongsToPlaylist(id, songs.take(2))
        repository.addSongToPlaylist(id, songs[2])
        val saved = repository.getSongsByPlaylist(id).first()
        // sortOrder keeps counting across calls: the two batch rows get 0 and 1, and the single
        // add gets 2.
        assertEquals(listOf(0, 1, 2), saved.map { it.sortOrder })
        assertEquals(listOf(1, 2, 3), repository.songsToMusicList(saved).map { it.id })

        val day = repository.getOrCreateDailyPlaylist("2026-12-16", 7)
        // The same date and user return the existing playlist's id rather than creating a second
        // playlist.
        assertEquals(day, repository.getOrCreateDailyPlaylist("2026-12-16", 7))
        repository.addToDailyPlaylistIfNotExists(day, songs[0])
        repository.addToDailyPlaylistIfNotExists(day, songs[0])
        assertEquals(1, repository.getSongCount(day))
        // Song 1 sits in both playlists but is listed once across the user's playlists.
        assertEquals(listOf(1, 2, 3), repository.getAllUniqueSongs(7).first().map { it.musicId })

        repository.renamePlaylist(id, "夜跑")
        assertEquals("夜跑", repository.getPlaylistById(id)?.name)
        repository.deletePlaylist(repository.getPlaylistById(id)!!)
        // Deleting the playlist removed its songs too, and only the daily playlist remains for the
        // user.
        assertEquals(0, repository.getSongCount(id))
        assertEquals(listOf("2026-12-16"), repository.getPlaylistsByUser(7).first().map { it.name })
    }

    @Test
    fun audioCountsAsCachedOnlyOnceItsDownloadIsComplete() = runBlocking {
        // A server that sends half of a 40000-byte song, then waits.
        val server = ServerSocket(0)
        val rest = CountDownLatch(1)
        thread {
            server.accept().use { socket ->
                val reader = socket.getInputStream().bufferedReader()
                // Reads the request's header lines up to the blank line that ends them, then
                // answers.
                while (reader.readLine().isNotEmpty()) Unit
                val out = socket.getOutputStream()
                // Declaring 40000 bytes lets the client see that the first 20000 bytes are only
                // half of the file.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 40000\r\n\r\n".toByteArray())
                out.write(ByteArray(20000))
                out.flush()
                // Holds back the second half until the test has checked the partial state.
                rest.await()
                out.write(ByteArray(20000))
            }
        }
        val cache = MusicCacheManager(context)
        val download = async(Dispatchers.IO) { cache.downloadAudio("http://127.0.0.1:${server.localPort}/mp3/a.mp3", "a.mp3", null) }
        waitFor { cache.getCacheSize() >= 20000 }
        // At least 20000 bytes are already on disk, yet a partly downloaded file must not count as
        // cached.
        assertFalse(cache.isAudioCached("a.mp3"))
        rest.countDown()
        assertTrue(download.await())
        // Once the rest arrives, the download reports success and the cached file holds all 40000
        // bytes.
        assertEquals(40000L, cache.getAudioCacheFile("a.mp3").length())
        server.close()
    }
}
