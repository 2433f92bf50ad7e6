package cn.ixtezo.anleapp.ui.screen.changepassword
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
// TEMP
@Composable
fun ChangePasswordScreen(onNavigateBack: () -> Unit) { Text("TEMP") }
