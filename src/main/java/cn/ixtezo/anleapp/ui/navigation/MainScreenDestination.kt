/*
 * Connects MainScreen's callbacks to the PlayerViewModel and the navigation graph. Playback
 * callbacks first load the player (one track, a list, or a list with isTrial = true) and then open
 * the Player route, so Player opens on the new queue. The other callbacks mainly push routes.
 */
package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.ui.screen.main.MainScreen
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

/**
 * The playerViewModel passed in is both changed by the callbacks below and handed on to MainScreen
 * itself.
 */
@Composable
fun MainScreenDestination(
    playerViewModel: PlayerViewModel,
    navController: NavHostController
) {
    // onViewDetail opens Player without touching the queue, so it shows what is already loaded.
    // For HonorRoom, accountInfo is written to the current (Main) entry's savedStateHandle before
    // navigate, because after navigate the current entry is HonorRoom.
    MainScreen(
                onPlayMusic = { music ->
                    playerViewModel.playMusic(music)
                    navController.navigate(Screen.Player.route)
                },
                onPlayAll = { musics ->
                    playerViewModel.setPlaylist(musics)
                    navController.navigate(Screen.Player.route)
                },
                onPlayTrial = { musics ->
                    playerViewModel.setPlaylist(musics, isTrial = true)
                    navController.navigate(Screen.Player.route)
                },
                onViewDetail = {
                    navController.navigate(Screen.Player.route)
                },
                onLogout = {
                    navController.navigate(Screen.Login.route) {
                        // Removes Main and every entry above it, so pressing back from Login
                        // cannot return to the logged-in screen.
                        popUpTo(Screen.Main.route) { inclusive = true }
                    }
                },
                onViewCollection = { collectionName ->
                    navController.navigate(Screen.CollectionDetail.createRoute(collectionName))
                },
                onNavigateToEditProfile = {
                    navController.navigate(Screen.EditProfile.route)
                },
                onNavigateToChangePassword = {
                    navController.navigate(Screen.ChangePassword.route)
                },
                onNavigateToSettings = {
                    navController.navigate(Screen.Settings.route)
                },
                onNavigateToHonorRoom = { accountInfo ->
                    navController.currentBackStackEntry?.savedStateHandle?.set("accountInfo", accountInfo)
                    navController.navigate(Screen.HonorRoom.route)
                },
                onNavigateToEqualizer = {
                    navController.navigate(Screen.Equalizer.route)
                },
                onNavigateToPlaylist = { navController.navigate(Screen.Playlist.route) },
                onNavigateToOffline = { navController.navigate(Screen.Offline.route) },
                onNavigateToCookieSettings = {
                    navController.navigate(Screen.CookieSettings.route)
                },
                playerViewModel = playerViewModel
            )
}
