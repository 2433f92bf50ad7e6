/*
 * Gives each navigation destination a singleton object that carries its route pattern.
 * Destinations that take arguments add a createRoute function, which fills the {placeholders} with
 * concrete values. The navigation graph registers the patterns, and callers navigate with the
 * strings that createRoute builds.
 */
package cn.ixtezo.anleapp.ui.navigation

import android.net.Uri
import java.net.URLEncoder

sealed class Screen(val route: String) {
    object Splash : Screen("splash")
    object Main : Screen("main")
    object Login : Screen("login")
    object Register : Screen("register")
    object Home : Screen("home")
    /**
     * searchMode is carried as a path segment, so createRoute() yields all_music/false and
     * createRoute(true) yields all_music/true.
     */
    object AllMusic : Screen("all_music/{searchMode}") {
        fun createRoute(searchMode: Boolean = false) = "all_music/$searchMode"
    }
    object Collection : Screen("collection")
    object Playlist : Screen("playlist")
    object CollectionDetail : Screen("collection_detail/{name}") {
        // Encoded so a '/' or '?' in a user's collection name stays inside the one path segment;
        // the navigation graph decodes it back.
        fun createRoute(name: String) = "collection_detail/${Uri.encode(name)}"
    }
    object Search : Screen("search")
    object Profile : Screen("profile")
    object Settings : Screen("settings")
    object Player : Screen("player")
    object MusicDetail : Screen("music_detail/{musicId}") {
        fun createRoute(musicId: Int) = "music_detail/$musicId"
    }
    object Offline : Screen("offline")
    object ThemeSettings : Screen("theme_settings")
    object CookieSettings : Screen("cookie_settings")
    object Comment : Screen("comment/{musicId}/{musicName}") {
        fun createRoute(musicId: Long, musicName: String): String {
            // URLEncoder uses form encoding, which turns a space into '+' rather than %20. For
            // example, id 42 and "My Song" give comment/42/My+Song, so the receiving side has to
            // decode with the same scheme.
            val encodedName = URLEncoder.encode(musicName, "UTF-8")
            return "comment/$musicId/$encodedName"
        }
    }
    object EditProfile : Screen("edit_profile")
    object ChangePassword : Screen("change_password")
    object HonorRoom : Screen("honor_room")
    object Equalizer : Screen("equalizer")
}
