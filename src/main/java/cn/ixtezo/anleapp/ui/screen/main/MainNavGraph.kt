/*
 * Registers the main navigation destinations on a NavGraphBuilder: five routes from BottomNavItem
 * and a literal "search" route, each showing one screen. Playback and outward navigation come in
 * as callbacks and are only forwarded to the screens. Moves between destinations inside this graph
 * go through the given NavHostController, either by navigating to a route or by popping the back
 * stack.
 */
package cn.ixtezo.anleapp.ui.screen.main

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.ui.screen.allmusic.AllMusicScreen
import cn.ixtezo.anleapp.ui.screen.collection.CollectionScreen
import cn.ixtezo.anleapp.ui.screen.home.HomeScreen
import cn.ixtezo.anleapp.ui.screen.profile.ProfileScreen
import cn.ixtezo.anleapp.ui.screen.search.SearchScreen
import cn.ixtezo.anleapp.ui.screen.singer.SingerScreen

/**
 * Callers supply every action that starts playback or leaves this graph, and the function keeps no
 * state of its own.
 */
fun NavGraphBuilder.mainNavGraph(
    navController: NavHostController,
    onPlayMusic: (Music) -> Unit,
    onPlayAll: (List<Music>) -> Unit,
    onShufflePlay: (List<Music>) -> Unit,
    onNavigateToAllMusic: (Boolean) -> Unit,
    onNavigateToLogin: () -> Unit,
    onNavigateToEditProfile: () -> Unit,
    onNavigateToSettings: () -> Unit,
    onNavigateToPlaylist: () -> Unit,
    onNavigateToOffline: () -> Unit,
    onNavigateToCollectionDetail: (String) -> Unit,
    onNavigateToCookieSettings: () -> Unit
) {
    composable(BottomNavItem.Home.route) {
        // Home always passes false to onNavigateToAllMusic, and the caller decides what that flag
        // means.
        HomeScreen(
            onMusicClick = onPlayMusic,
            onPlayAll = onPlayAll,
            onShufflePlay = onShufflePlay,
            onNavigateToAllMusic = { onNavigateToAllMusic(false) },
            onNavigateToSearch = { navController.navigate("search") }
        )
    }
    
    composable(BottomNavItem.AllMusic.route) {
        // isVip is a constant false for this destination.
        AllMusicScreen(
            onBackClick = { navController.popBackStack() },
            onMusicClick = onPlayMusic,
            onPlayAll = onPlayAll,
            onShufflePlay = onShufflePlay,
            isVip = false,
            onNavigateToSearch = { navController.navigate("search") }
        )
    }
    
    // Home and AllMusic both navigate to this same literal "search" string, so all three must stay
    // equal.
    composable("search") {
        SearchScreen(
            onMusicClick = onPlayMusic,
            onBackClick = { navController.popBackStack() },
            onNavigateToCookieSettings = onNavigateToCookieSettings
        )
    }
    
    composable(BottomNavItem.Singer.route) {
        SingerScreen(
            onMusicClick = onPlayMusic,
            onPlayAll = onPlayAll,
            onShufflePlay = onShufflePlay
        )
    }
    
    composable(BottomNavItem.Collection.route) {
        CollectionScreen(
            onBackClick = { navController.popBackStack() },
            onMusicClick = onPlayMusic,
            onPlayAll = onPlayAll,
            onShufflePlay = onShufflePlay,
            onCollectionClick = onNavigateToCollectionDetail
        )
    }
    
    composable(BottomNavItem.Profile.route) {
        // Profile pushes the Collection route, so Collection's back action pops back to Profile.
        ProfileScreen(
            onLoginClick = onNavigateToLogin,
            onNavigateToCollection = { navController.navigate(BottomNavItem.Collection.route) },
            onEditProfile = onNavigateToEditProfile,
            onSettingsClick = onNavigateToSettings,
            onNavigateToPlaylist = onNavigateToPlaylist,
            onNavigateToOffline = onNavigateToOffline
        )
    }
}
