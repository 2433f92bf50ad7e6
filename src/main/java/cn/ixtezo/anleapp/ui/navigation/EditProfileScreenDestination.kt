/*
 * Maps the edit-profile navigation entry to EditProfileScreen; the screen itself only receives a
 * way to go back.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.editprofile.EditProfileScreen

/**
 * 编辑资料界面
 */
class EditProfileScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Build(backStackEntry: NavBackStackEntry) {
        // Popping returns to the previous entry on the shared stack.
        EditProfileScreen(
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
