/*
 * Robolectric UI tests that launch MainActivity and drive the account screens by their visible
 * text. Results are checked through TokenManager, ThemeManager and view models built from the app
 * component. Before acting, the helpers wait up to ten seconds for a matching node, because the
 * screens load asynchronously. Names and cookies carry System.nanoTime, so repeated runs against
 * the same TestServer do not collide.
 */
package cn.ixtezo.anleapp

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cn.ixtezo.anleapp.data.local.ThemeManager
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.ui.theme.AppTheme
import cn.ixtezo.anleapp.viewmodel.AuthViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Profile, login/register and the settings screens, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    companion object {
        /**
         * Runs once, when the class is first loaded, so the server is up before any test starts.
         */
        init { TestServer.start() }
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val playbackService = PlaybackServiceRule()

    private val app get() = ApplicationProvider.getApplicationContext<IxteZoApp>()
    /**
     * A getter, so each access builds a new TokenManager over the application context.
     */
    private val tokens get() = TokenManager(app)

    private fun waitNode(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        // Waits for the node to be enabled too, since buttons such as logout and save start
        // disabled. onNodeWithText then fails if more than one node carries the text.
        waitNode(hasText(text) and isEnabled())
        compose.onNodeWithText(text).performClick()
    }

    /**
     * performTextReplacement replaces the field's whole content rather than appending to it.
     */
    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)

    /**
     * use closes the scenario after the block, even when an assertion inside it throws.
     */
    private fun onMain(block: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { block() }

    @Test
    fun registerThenLoginShowsUserOnProfile() {
        // Logs out through a fresh AuthViewModel and waits for the token to clear, so MainActivity
        // starts logged out.
        val auth = app.component.viewModelFactory().create(AuthViewModel::class.java)
        auth.logout()
        waitFor { runBlocking { tokens.getAccessToken() } == null }
        // The nanoTime suffix gives a login name not yet registered on the server.
        val name = "r" + System.nanoTime()
        onMain {
            click("我的")
            click("登录")
            click("注册账号")
            type("登录名", name)
            type("用户名", "注册用户")
            type("密码", "pw123456")
            type("确认密码", "pw123456")
            click("注册")
            // Back on Login after registering.
            waitNode(hasText("注册账号"))
            // On the login screen, the field labelled "用户名" takes the login name.
            type("用户名", name)
            type("密码", "pw123456")
            click("登录")
            click("我的")
            waitNode(hasText("注册用户"))
            // The profile shows a label before the value, so only a substring match finds it.
            waitNode(hasText("登录名：$name", substring = true))
        }
    }

    @Test
    fun editedPhoneIsSavedOnServer() {
        loginNewUser()
        onMain {
            click("我的")
            click("编辑资料")
            // Waiting until the loaded name appears ensures loading has finished and will not
            // overwrite the phone number typed next.
            waitNode(hasText("测试用户"))
            type("手机号", "13800001111")
            click("保存")
            waitNode(hasText("保存成功"))
            compose.onNode(hasContentDescription("返回")).performClick()
            // Profile reloads the user from the server when shown again.
            waitNode(hasText("手机号：13800001111", substring = true))
        }
    }

    @Test
    fun changePasswordShowsServerErrorThenSucceeds() {
        val name = loginNewUser()
        onMain {
            click("我的")
            click("设置")
            click("修改密码")
            // A wrong old password must be rejected by the server, and its error text must appear
            // on screen.
            type("原密码", "wrong")
            type("新密码", "newpw789")
            type("确认新密码", "newpw789")
            click("确认修改")
            waitNode(hasText("原密码错误"))
            type("原密码", "pw123456")
            click("确认修改")
            waitNode(hasText("密码修改成功"))
        }
        // The new password is checked by logging in outside the UI.
        val auth = app.component.viewModelFactory().create(AuthViewModel::class.java)
        auth.login(name, "newpw789")
        // Waits for either outcome, so a failed login reports its error instead of timing out.
        waitFor { auth.uiState.value.loginSuccess || auth.uiState.value.error != null }
        check(auth.uiState.value.loginSuccess) { "login with new password failed: ${auth.uiState.value.error}" }
    }

    @Test
    fun themeAndDarkModeChangesAreStored() {
        val themes = ThemeManager(app)
        val before = runBlocking { themes.currentTheme.first() }
        val dark = runBlocking { themes.isDarkMode.first() }
        // The target always differs from the current theme, so the change is visible: PURPLE leads
        // to BLUE, any other theme to PURPLE.
        val target = if (before == AppTheme.PURPLE.name) AppTheme.BLUE else AppTheme.PURPLE
        onMain {
            click("我的")
            click("设置")
            click("主题设置")
            click(target.displayName)
            waitFor { runBlocking { themes.currentTheme.first() } == target.name }
            // Matches the card whose merged semantics carry both its name and the check icon's
            // description.
            waitNode(hasText(target.displayName) and hasContentDescription("已选择"))
            // Clicking the label works because the whole dark-mode row is toggleable.
            click("深色模式")
            waitFor { runBlocking { themes.isDarkMode.first() } == !dark }
        }
    }

    @Test
    fun savedCookieIsShownWhenReopened() {
        // A unique value, so finding it after reopening proves it was saved, not left over from an
        // earlier run.
        val cookie = "kg=" + System.nanoTime()
        onMain {
            click("我的")
            click("设置")
            click("Cookie设置")
            // Waits until the screen is ready, with save enabled, before typing the cookie.
            waitNode(hasText("保存") and isEnabled())
            type("酷狗 Cookie", cookie)
            click("保存")
            waitNode(hasText("Cookie保存成功"))
            compose.onNode(hasContentDescription("返回")).performClick()
            click("Cookie设置")
            waitNode(hasText(cookie))
        }
    }

    @Test
    fun logoutEndsOnLoginAndClearsToken() {
        loginNewUser()
        onMain {
            click("我的")
            click("设置")
            click("退出登录")
            // "注册账号" appears only on the login screen, so finding it shows the logout navigation
            // happened.
            waitNode(hasText("注册账号"))
        }
        // Checked after the activity is closed, to confirm logout removed the stored token.
        assertNull(runBlocking { tokens.getAccessToken() })
    }
}
