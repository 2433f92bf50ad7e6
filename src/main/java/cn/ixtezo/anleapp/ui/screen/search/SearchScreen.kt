package cn.ixtezo.anleapp.ui.screen.search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.model.PlatformSong
// TEMP
@Composable
fun SearchScreen(onMusicClick: (Music) -> Unit, onBackClick: () -> Unit, onNavigateToCookieSettings: () -> Unit) { Text("TEMP") }
@Composable
internal fun SearchMusicItem(music: Music, onClick: () -> Unit) { Text("TEMP") }
@Composable
internal fun PlatformMusicItem(song: PlatformSong, isDownloaded: Boolean, onClick: () -> Unit, onAction: () -> Unit) { Text("TEMP") }
