/*
 * Shows the settings menu: three entries that hand off to navigation callbacks, and a logout
 * button driven by AuthViewModel's state. Logout is a two-step handshake. The click sets a local
 * loggingOut flag and calls logout(). A LaunchedEffect keyed on that flag and on isLoggedIn then
 * calls onLogoutSuccess once the view model reports the user as logged out.
 */
package cn.ixtezo.anleapp.ui.screen.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cookie
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.screen.profile.ProfileEntry
import cn.ixtezo.anleapp.viewmodel.AuthViewModel

/**
 * 设置：修改密码、Cookie设置、主题设置与退出登录
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onNavigateBack: () -> Unit,
    onNavigateToChangePassword: () -> Unit,
    onNavigateToCookieSettings: () -> Unit,
    onNavigateToThemeSettings: () -> Unit,
    onLogoutSuccess: () -> Unit,
    viewModel: AuthViewModel = appViewModel()
) {
    // Collected as Compose state, so a change to isLoggedIn both recomposes the button and
    // restarts the LaunchedEffect below.
    val uiState by viewModel.uiState.collectAsState()
    // This flag is never reset here. Once it is set, the button stays disabled, so a second tap
    // cannot start a second logout while the first is still running.
    var loggingOut by remember { mutableStateOf(false) }

    // The button is enabled only once the state shows logged in, so isLoggedIn turns false
    // again only when logout() has cleared the tokens.
    LaunchedEffect(loggingOut, uiState.isLoggedIn) {
        // The loggingOut check matters. Without it, opening this screen while isLoggedIn is still
        // false would navigate away at once.
        if (loggingOut && !uiState.isLoggedIn) onLogoutSuccess()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("设置") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Each entry passes its navigation callback through unchanged; this screen keeps no
            // state for them.
            ProfileEntry("修改密码", Icons.Default.Lock, onNavigateToChangePassword)
            ProfileEntry("Cookie设置", Icons.Default.Cookie, onNavigateToCookieSettings)
            ProfileEntry("主题设置", Icons.Default.Palette, onNavigateToThemeSettings)
            // The flag is set before logout() is called. The button therefore disables on the next
            // frame, and the effect already sees loggingOut as true when the coroutine resets the
            // state.
            Button(
                onClick = {
                    loggingOut = true
                    viewModel.logout()
                },
                enabled = uiState.isLoggedIn && !loggingOut,
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) { Text("退出登录") }
        }
    }
}
