package cn.ixtezo.anleapp.ui.screen.settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.ixtezo.anleapp.ui.theme.AppTheme
// TEMP
@Composable
fun SettingsScreen(onNavigateBack: () -> Unit, onNavigateToChangePassword: () -> Unit, onNavigateToCookieSettings: () -> Unit, onNavigateToThemeSettings: () -> Unit, onLogoutSuccess: () -> Unit) { Text("TEMP") }
@Composable
fun ThemeSettingsScreen(onNavigateBack: () -> Unit) { Text("TEMP") }
@Composable
fun CookieSettingsScreen(onNavigateBack: () -> Unit) { Text("TEMP") }
@Composable
internal fun ThemeColorItem(theme: AppTheme, isSelected: Boolean, isDarkMode: Boolean, onClick: () -> Unit) { Text("TEMP") }
