package cn.ixtezo.anleapp.ui.screen.login
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
// TEMP
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit, onNavigateToRegister: () -> Unit) { Text("TEMP") }
@Composable
fun RegisterScreen(onRegisterSuccess: () -> Unit, onNavigateBack: () -> Unit) { Text("TEMP") }
