package cn.ixtezo.anleapp.ui.screen.editprofile
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
// TEMP
@Composable
fun EditProfileScreen(onNavigateBack: () -> Unit) { Text("TEMP") }
