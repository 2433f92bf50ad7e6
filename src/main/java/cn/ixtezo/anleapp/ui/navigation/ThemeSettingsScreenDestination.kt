/*
 * Maps the theme-settings navigation entry to ThemeSettingsScreen, reached by route from the
 * settings screen's theme callback.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.settings.ThemeSettingsScreen

/**
 * 主题设置界面
 */
class ThemeSettingsScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Build(backStackEntry: NavBackStackEntry) {
        // Back pops this entry off the shared navigation stack.
        ThemeSettingsScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
