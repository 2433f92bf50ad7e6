package cn.ixtezo.anleapp.ui.screen.singer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.ixtezo.anleapp.data.model.Music
// TEMP
@Composable
fun SingerScreen(onMusicClick: (Music) -> Unit, onPlayAll: (List<Music>) -> Unit, onShufflePlay: (List<Music>) -> Unit) { Text("TEMP") }
