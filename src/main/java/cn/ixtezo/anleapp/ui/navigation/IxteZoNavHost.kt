/*
 * Builds the app's navigation graph, mapping each route in Screen to a composable and wiring each
 * screen's callbacks to NavHostController calls. Main, Player, Playlist and CollectionDetail share
 * one PlayerViewModel instance. A list set on one of them is therefore what the Player screen
 * shows after navigating. Routes with arguments declare them here, and their destinations receive
 * the back-stack entry to read them.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import cn.ixtezo.anleapp.ui.screen.login.LoginScreen
import cn.ixtezo.anleapp.ui.screen.login.RegisterScreen
import cn.ixtezo.anleapp.ui.screen.offline.OfflineScreen
import cn.ixtezo.anleapp.ui.screen.player.PlayerScreen
import cn.ixtezo.anleapp.ui.screen.playlist.PlaylistScreen
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

/**
 * 应用的导航图：主界面为起点（未登录也可浏览），其余页面压在它上面
 */
@Composable
fun IxteZoNavHost(navController: NavHostController, playerViewModel: PlayerViewModel) {
    // Main is the start destination, so it sits at the bottom of the back stack on launch.
    NavHost(navController = navController, startDestination = Screen.Main.route) {
        composable(Screen.Main.route) {
            MainScreenDestination(playerViewModel, navController)
        }
        composable(Screen.Login.route) {
            LoginScreen(
                onLoginSuccess = {
                    navController.navigate(Screen.Main.route) {
                        // Removing Login from the stack (inclusive) means Back from Main after
                        // logging in does not reopen Login.
                        popUpTo(Screen.Login.route) { inclusive = true }
                    }
                },
                onNavigateToRegister = { navController.navigate(Screen.Register.route) }
            )
        }
        composable(Screen.Register.route) {
            // Success and Back both pop the stack, returning to whatever screen pushed Register,
            // which is Login when Register is reached from its link.
            RegisterScreen(
                onRegisterSuccess = { navController.popBackStack() },
                onNavigateBack = { navController.popBackStack() }
            )
        }
        composable(Screen.Player.route) {
            PlayerScreen(
                playerViewModel = playerViewModel,
                onNavigateBack = { navController.popBackStack() },
                onNavigateToComment = { musicId, musicName ->
                    navController.navigate(Screen.Comment.createRoute(musicId, musicName))
                }
            )
        }
        composable(Screen.Playlist.route) {
            // The playlist is set before navigating, so the Player screen opens on the new list
            // rather than on the previous queue.
            PlaylistScreen(
                onNavigateBack = { navController.popBackStack() },
                onPlayPlaylist = { musics ->
                    playerViewModel.setPlaylist(musics)
                    navController.navigate(Screen.Player.route)
                }
            )
        }
        composable(Screen.Offline.route) {
            OfflineScreen(onNavigateBack = { navController.popBackStack() })
        }
        // "name" is read as a nullable String; it is null when the entry has no arguments or lacks
        // the key.
        composable(
            Screen.CollectionDetail.route,
            arguments = listOf(navArgument("name") { type = NavType.StringType })
        ) { entry ->
            CollectionDetailScreenDestination(navController, playerViewModel, entry.arguments?.getString("name"))
        }
        // musicId is typed as Long and musicName as String. The Player screen's comment callback
        // passes both to Screen.Comment.createRoute, and the whole entry is handed to Build so the
        // destination can read them there.
        composable(
            Screen.Comment.route,
            arguments = listOf(
                navArgument("musicId") { type = NavType.LongType },
                navArgument("musicName") { type = NavType.StringType }
            )
        ) { entry ->
            CommentScreenDestination(navController).run { Build(entry) }
        }
        composable(Screen.EditProfile.route) { entry ->
            EditProfileScreenDestination(navController).run { Build(entry) }
        }
        composable(Screen.ChangePassword.route) { entry ->
            ChangePasswordScreenDestination(navController).run { Build(entry) }
        }
        composable(Screen.Settings.route) { entry ->
            SettingsScreenDestination(navController).run { Build(entry) }
        }
        composable(Screen.ThemeSettings.route) { entry ->
            ThemeSettingsScreenDestination(navController).run { Build(entry) }
        }
        composable(Screen.CookieSettings.route) { entry ->
            CookieSettingsScreenDestination(navController).run { Build(entry) }
        }
    }
}
