package cn.ixtezo.anleapp.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.ui.screen.collection.CollectionScreen
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

@Composable
fun CollectionDetailScreenDestination(
    navController: NavHostController,
    playerViewModel: PlayerViewModel,
    collectionName: String?
) {
    // onPlayAll sets the list without passing isTrial; only onShufflePlay passes isTrial = true
    // (the screen hands it the shuffled list). Both set the queue before opening Player.
    CollectionScreen(
                onBackClick = { navController.popBackStack() },
                onMusicClick = { music ->
                    playerViewModel.playMusic(music)
                    navController.navigate(Screen.Player.route)
                },
                onPlayAll = { musics: List<Music> ->
                    playerViewModel.setPlaylist(musics)
                    navController.navigate(Screen.Player.route)
                },
                onShufflePlay = { musics: List<Music> ->
                    playerViewModel.setPlaylist(musics, isTrial = true)
                    navController.navigate(Screen.Player.route)
                },
                collectionName = collectionName
            )
}
