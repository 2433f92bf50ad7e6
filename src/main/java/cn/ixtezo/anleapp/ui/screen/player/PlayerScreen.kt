package cn.ixtezo.anleapp.ui.screen.player
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.ixtezo.anleapp.viewmodel.PlayerViewModel
// TEMP
@Composable
fun PlayerScreen(playerViewModel: PlayerViewModel, onNavigateBack: () -> Unit, onNavigateToComment: (Long, String) -> Unit) { Text("TEMP") }
