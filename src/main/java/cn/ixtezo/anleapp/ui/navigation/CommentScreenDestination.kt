/*
 * Renders the comment screen for one music item from its id and URL-encoded name in the entry's
 * arguments.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.comment.CommentScreen
import java.net.URLDecoder

/**
 * 评论界面
 */
class CommentScreenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Build(backStackEntry: NavBackStackEntry) {
        // getLong yields 0 for a missing key, so only null arguments return early, drawing
        // nothing.
        val musicId = backStackEntry.arguments?.getLong("musicId") ?: return
        val musicName = backStackEntry.arguments?.getString("musicName")?.let {
            // "a%20b" decodes to "a b"; an absent name becomes empty.
            URLDecoder.decode(it, "UTF-8")
        } ?: ""
        
        CommentScreen(
            musicId = musicId,
            musicName = musicName,
            onNavigateBack = { navController.popBackStack() }
        )
    }
}
