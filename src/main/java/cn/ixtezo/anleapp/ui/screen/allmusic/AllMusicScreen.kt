package cn.ixtezo.anleapp.ui.screen.allmusic
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.ixtezo.anleapp.data.model.Music
// TEMP
@Composable
fun AllMusicScreen(onBackClick: () -> Unit, onMusicClick: (Music) -> Unit, onPlayAll: (List<Music>) -> Unit, onShufflePlay: (List<Music>) -> Unit, isVip: Boolean, onNavigateToSearch: () -> Unit) { Text("TEMP") }
@Composable
internal fun LetterHeader(letter: Char) { Text("TEMP") }
@Composable
internal fun MusicItem(music: Music, isMultiSelectMode: Boolean, isSelected: Boolean, onPlayMusic: () -> Unit, onSelectMusic: () -> Unit) { Text("TEMP") }
internal class PlayMusicClick(private val music: Music, private val onPlayMusic: (Music) -> Unit, private val isMultiSelectMode: MutableState<Boolean>, private val selectedMusics: MutableState<Set<Int>>) : () -> Unit { override fun invoke() {} }
internal class SelectMusicClick(private val music: Music, private val isMultiSelectMode: MutableState<Boolean>, private val selectedMusics: MutableState<Set<Int>>) : () -> Unit { override fun invoke() {} }
internal fun getLetterAtPosition(letters: List<Char>, contentHeight: MutableState<Int>, y: Float): Char? = null
