/*
 * Maps the cookie-settings navigation entry to CookieSettingsScreen, with back navigation handled
 * by the shared NavHostController.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.settings.CookieSettingsScreen

/**
 * Cookie设置界面
 */
class CookieSettingsScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Build(backStackEntry: NavBackStackEntry) {
        // The back callback pops this entry off the stack rather than navigating to a fixed route.
        CookieSettingsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
