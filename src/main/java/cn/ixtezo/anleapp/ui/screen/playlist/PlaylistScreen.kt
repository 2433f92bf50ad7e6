package cn.ixtezo.anleapp.ui.screen.playlist
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.ixtezo.anleapp.data.model.Music
// TEMP
@Composable
fun PlaylistScreen(onNavigateBack: () -> Unit, onPlayPlaylist: (List<Music>) -> Unit) { Text("TEMP") }
