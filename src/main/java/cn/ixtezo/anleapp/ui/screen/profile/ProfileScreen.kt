package cn.ixtezo.anleapp.ui.screen.profile
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
// TEMP
@Composable
fun ProfileScreen(onLoginClick: () -> Unit, onNavigateToCollection: () -> Unit, onEditProfile: () -> Unit, onSettingsClick: () -> Unit, onNavigateToPlaylist: () -> Unit, onNavigateToOffline: () -> Unit) { Text("TEMP") }
