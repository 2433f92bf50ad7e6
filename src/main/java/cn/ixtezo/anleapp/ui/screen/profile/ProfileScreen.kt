/*
 * Builds the profile tab: a header that shows the signed-in user's name and contact details, or a
 * login button, followed by five navigation entries that appear in both states. User data comes
 * from AuthViewModel and is reloaded each time the tab enters composition, while every entry only
 * calls the callback it was given.
 */
package cn.ixtezo.anleapp.ui.screen.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.QueueMusic
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.viewmodel.AuthViewModel

/**
 * 我的：登录后显示用户信息，未登录时显示登录按钮；下方各入口两种状态都显示
 */
@Composable
fun ProfileScreen(
    onLoginClick: () -> Unit,
    onNavigateToCollection: () -> Unit,
    onEditProfile: () -> Unit,
    onSettingsClick: () -> Unit,
    onNavigateToPlaylist: () -> Unit,
    onNavigateToOffline: () -> Unit,
    viewModel: AuthViewModel = appViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()

    // The ViewModel may predate a login or profile edit made on another screen, so reload on
    // every visit.
    LaunchedEffect(Unit) { viewModel.loadUserInfo() }

    // No top bar: the tab sits under MainScreen's bar, and the five entries must fit a small
    // screen together with the user lines.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
            // The header branches on isLoggedIn alone; a logged-in state with a null user shows an
            // empty name and an empty detail line.
            if (uiState.isLoggedIn) {
                val user = uiState.user
                Text(user?.username ?: "", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // Parts are joined with two spaces; the login name appears whenever it is
                // non-null, even blank, while phone and email are dropped when blank, so a user
                // with a login name, a blank phone and an email gets exactly two parts.
                Text(
                    listOfNotNull(
                        user?.loginname?.let { "登录名：$it" },
                        user?.phone?.takeIf { it.isNotBlank() }?.let { "手机号：$it" },
                        user?.email?.takeIf { it.isNotBlank() }?.let { "邮箱：$it" }
                    ).joinToString("  "),
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                Button(onClick = onLoginClick) { Text("登录") }
            }
        }
        // The order of these calls is the order on screen, and none of them depends on the login
        // state.
        ProfileEntry("我的收藏", Icons.Default.Favorite, onNavigateToCollection)
        ProfileEntry("我的歌单", Icons.Default.QueueMusic, onNavigateToPlaylist)
        ProfileEntry("离线音乐", Icons.Default.CloudDownload, onNavigateToOffline)
        ProfileEntry("编辑资料", Icons.Default.Edit, onEditProfile)
        ProfileEntry("设置", Icons.Default.Settings, onSettingsClick)
    }
}

/**
 * Draws one full-width clickable row; the icon has no content description because the title text
 * already names the entry, and internal visibility lets other files in the module call it.
 */
@Composable
internal fun ProfileEntry(title: String, icon: ImageVector, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
