package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.ui.screen.collection.CollectionScreen
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

@Composable
fun IxteZoNavGraph15(
    navController: NavHostController,
    playerViewModel: PlayerViewModel
) {
    // onPlayTrial sets the list without passing isTrial; only onPlayTrialCollection passes isTrial
    // = true. Both set the queue before opening Player.
    CollectionScreen(
                onBack = { navController.popBackStack() },
                onPlayMusic = { music ->
                    playerViewModel.playMusic(music)
                    navController.navigate(Screen.Player.route)
                },
                onPlayTrial = { musics: List<Music> ->
                    playerViewModel.setPlaylist(musics)
                    navController.navigate(Screen.Player.route)
                },
                onPlayTrialCollection = { musics: List<Music> ->
                    playerViewModel.setPlaylist(musics, isTrial = true)
                    navController.navigate(Screen.Player.route)
                }
            )
}
