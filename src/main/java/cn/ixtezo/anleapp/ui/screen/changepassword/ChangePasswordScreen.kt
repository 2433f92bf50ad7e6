/*
 * Shows a change-password form with three masked fields whose text is kept in rememberSaveable
 * state. The button hands all three strings to ChangePasswordViewModel.changePassword. Error,
 * loading and success then come back through its uiState flow and drive the message lines and
 * whether the button is enabled.
 */
package cn.ixtezo.anleapp.ui.screen.changepassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.screen.login.AuthTextField
import cn.ixtezo.anleapp.viewmodel.ChangePasswordViewModel

/**
 * 修改密码：原密码、新密码、确认新密码
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePasswordScreen(
    onNavigateBack: () -> Unit,
    viewModel: ChangePasswordViewModel = appViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the typed text through configuration changes; the screen never clears
    // it, not even after a successful change.
    var oldPassword by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("修改密码") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Every edit clears the ViewModel's error, so a stale message disappears as soon as
            // the user starts correcting the input.
            AuthTextField("原密码", oldPassword, { oldPassword = it; viewModel.clearError() }, isPassword = true)
            AuthTextField("新密码", newPassword, { newPassword = it; viewModel.clearError() }, isPassword = true)
            AuthTextField("确认新密码", confirmPassword, { confirmPassword = it; viewModel.clearError() }, isPassword = true)
            uiState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The success line stays visible for as long as changeSuccess is true in the
            // ViewModel's state.
            if (uiState.changeSuccess) Text("密码修改成功", color = MaterialTheme.colorScheme.primary)
            // The screen compares nothing itself and passes the three raw strings on. The button
            // stays disabled while uiState.isLoading is true, so it cannot start a second request
            // while one is running.
            Button(
                onClick = { viewModel.changePassword(oldPassword, newPassword, confirmPassword) },
                enabled = !uiState.isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("确认修改") }
        }
    }
}
