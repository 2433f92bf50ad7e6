package cn.ixtezo.anleapp.ui.screen.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.ui.component.MiniPlayer
import cn.ixtezo.anleapp.ui.theme.LocalThemeColors
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel

/**
 * 底部导航项
 */
sealed class BottomNavItem(val route: String, val label: String, val icon: ImageVector) {
    object Home : BottomNavItem("home", "首页", Icons.Default.Home)
    object AllMusic : BottomNavItem("all_music", "全部音乐", Icons.Default.LibraryMusic)
    object Singer : BottomNavItem("singer", "歌手", Icons.Default.Person)
    object Collection : BottomNavItem("collection", "收藏", Icons.Default.Favorite)
    object Profile : BottomNavItem("profile", "我的", Icons.Default.AccountCircle)
}

private val bottomNavItems = listOf(
    BottomNavItem.Home, BottomNavItem.AllMusic, BottomNavItem.Singer, BottomNavItem.Collection, BottomNavItem.Profile
)

/**
 * 主界面：底部导航各页面（mainNavGraph），其上是迷你播放器。
 * 荣誉室与均衡器只有路由名，没有界面，这里不提供入口。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    onPlayMusic: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit,
    onPlayTrial: (List<Music>) -> Unit,
    onViewDetail: () -> Unit,
    onLogout: () -> Unit,
    onViewCollection: (String) -> Unit,
    onNavigateToEditProfile: () -> Unit,
    onNavigateToChangePassword: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToHonorRoom: (String) -> Unit,
    onNavigateToEqualizer: () -> Unit,
    onNavigateToPlaylist: () -> Unit,
    onNavigateToOffline: () -> Unit,
    onNavigateToCookieSettings: () -> Unit,
    playerViewModel: PlayerViewModel
) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    var showQueue by remember { mutableStateOf(false) }

    Scaffold(
        bottomBar = {
            Column {
                MiniPlayer(playerViewModel = playerViewModel, onClick = onViewDetail, onShowQueue = { showQueue = true })
                NavigationBar(containerColor = LocalThemeColors.current.bottomBar) {
                    bottomNavItems.forEach { item ->
                        NavigationBarItem(
                            selected = currentRoute == item.route,
                            onClick = {
                                navController.navigate(item.route) {
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(item.icon, contentDescription = item.label) },
                            label = { Text(item.label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = BottomNavItem.Home.route,
            modifier = Modifier.padding(padding)
        ) {
            mainNavGraph(
                navController = navController,
                onPlayMusic = onPlayMusic,
                onPlayAll = onPlayAll,
                onShufflePlay = { musics ->
                    playerViewModel.setPlaylist(musics, shuffle = true)
                    onViewDetail()
                },
                onNavigateToAllMusic = { navController.navigate(BottomNavItem.AllMusic.route) },
                onNavigateToLogin = onLogout,
                onNavigateToEditProfile = onNavigateToEditProfile,
                onNavigateToSettings = onNavigateToSettings,
                onNavigateToPlaylist = onNavigateToPlaylist,
                onNavigateToOffline = onNavigateToOffline,
                onNavigateToCollectionDetail = onViewCollection,
                onNavigateToCookieSettings = onNavigateToCookieSettings
            )
        }
    }

    if (showQueue) {
        ModalBottomSheet(onDismissRequest = { showQueue = false }) {
            PlayQueue(playerViewModel)
        }
    }
}
