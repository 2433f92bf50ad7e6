/*
 * Hosts the settings screen and turns its callbacks into NavHostController calls: three
 * sub-screens are pushed by route, back pops, and logout swaps the stack for login.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.settings.SettingsScreen

/**
 * 设置界面
 */
class SettingsScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Build(backStackEntry: NavBackStackEntry) {
        SettingsScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToChangePassword = { navController.navigate(Screen.ChangePassword.route) },
            onNavigateToCookieSettings = { navController.navigate(Screen.CookieSettings.route) },
            onNavigateToThemeSettings = { navController.navigate(Screen.ThemeSettings.route) },
            onLogoutSuccess = {
                navController.navigate(Screen.Login.route) {
                    // Removes Main and every entry above it, so pressing back on Login cannot
                    // return to the logged-in screens.
                    popUpTo(Screen.Main.route) { inclusive = true }
                }
            }
        )
    }
}
