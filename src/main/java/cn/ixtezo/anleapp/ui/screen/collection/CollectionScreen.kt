package cn.ixtezo.anleapp.ui.screen.collection
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.ixtezo.anleapp.data.model.Music
// TEMP
@Composable
fun CollectionScreen(onBackClick: () -> Unit, onMusicClick: (Music) -> Unit, onPlayAll: (List<Music>) -> Unit, onShufflePlay: (List<Music>) -> Unit, onCollectionClick: (String) -> Unit = {}, collectionName: String? = null) { Text("TEMP") }
