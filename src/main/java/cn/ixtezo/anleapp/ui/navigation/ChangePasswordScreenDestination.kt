/*
 * Maps the change-password navigation entry to ChangePasswordScreen, giving it a back callback
 * tied to the shared NavHostController.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.changepassword.ChangePasswordScreen

/**
 * 修改密码界面
 */
class ChangePasswordScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Build(backStackEntry: NavBackStackEntry) {
        // Going back pops this entry, returning to whatever screen pushed it.
        ChangePasswordScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
