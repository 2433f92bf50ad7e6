package cn.ixtezo.anleapp

import android.app.Activity
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.service.MusicPlaybackService
import cn.ixtezo.anleapp.viewmodel.AuthViewModel
import java.io.File
import org.robolectric.Robolectric
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Starts the stand-in server (stubs/server.py) once per test JVM on a free port and points the
 * app's server setting at it. Must run before NetworkModule is first used, e.g. from a test class's
 * companion object init.
 */
object TestServer {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
            ?: error("stand-in server did not start")
        line.removePrefix("listening on ").trimEnd('/')
    }

    fun start() {
        check(File("stubs/server.py").exists()) { "run from the project root" }
        System.setProperty("ixtezo.server", url)
    }
}

/** Runs the main looper until [condition] holds; network replies arrive on other threads. */
fun waitFor(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Registers a new user on the stand-in server and logs in through the app's own AuthViewModel,
 * so the app's TokenManager holds the token. Returns the login name; the password is "pw123456".
 */
fun loginNewUser(): String {
    val app = ApplicationProvider.getApplicationContext<IxteZoApp>()
    val auth = app.component.viewModelFactory().create(AuthViewModel::class.java)
    val name = "u" + System.nanoTime()
    auth.register(name, "测试用户", "pw123456", "pw123456")
    waitFor { auth.uiState.value.registerSuccess || auth.uiState.value.error != null }
    check(auth.uiState.value.registerSuccess) { "register failed: ${auth.uiState.value.error}" }
    auth.login(name, "pw123456")
    waitFor { auth.uiState.value.loginSuccess || auth.uiState.value.error != null }
    check(auth.uiState.value.loginSuccess) { "login failed: ${auth.uiState.value.error}" }
    return name
}

/**
 * The host's part under Robolectric: creates the app's playback service and lets the
 * MediaController's bindService reach it, as Android would; destroys it after the test.
 */
class PlaybackServiceRule : ExternalResource() {
    private lateinit var service: ServiceController<MusicPlaybackService>

    override fun before() {
        val app = ApplicationProvider.getApplicationContext<IxteZoApp>()
        service = Robolectric.buildService(MusicPlaybackService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicPlaybackService::class.java), binder)
    }

    override fun after() {
        service.destroy()
    }
}

/** What the activity shows, drawn into a bitmap (needs @GraphicsMode(NATIVE)). */
fun screenshot(activity: Activity): Bitmap {
    val view = activity.window.decorView
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
