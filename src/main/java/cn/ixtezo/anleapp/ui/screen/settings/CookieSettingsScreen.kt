/*
 * Edits one cookie text per music platform and saves all of them together. The three fields are
 * bound to strings in CookieSettingsViewModel and each edit goes through its own update method, so
 * the screen itself writes nothing until saveAllCookies runs. Result messages arrive in the state,
 * are shown as a snackbar and are then cleared.
 */
package cn.ixtezo.anleapp.ui.screen.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.viewmodel.CookieSettingsViewModel

/**
 * Cookie设置：各音乐平台的 Cookie，点「保存」后一起保存
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CookieSettingsScreen(
    onNavigateBack: () -> Unit,
    viewModel: CookieSettingsViewModel = appViewModel()
) {
    val uiState by viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }

    // showSnackbar suspends until the snackbar is dismissed or times out, so clearMessage runs
    // only afterwards; a different message arriving earlier restarts the effect and cancels the
    // one on screen.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Cookie设置") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each label, state value and update method must stay paired, because each field shows
            // exactly the value its method changes.
            CookieField("酷狗 Cookie", uiState.kugouCookie, viewModel::updateKugouCookie)
            CookieField("网易云 Cookie", uiState.neteaseCookie, viewModel::updateNeteaseCookie)
            CookieField("QQ音乐 Cookie", uiState.qqCookie, viewModel::updateQqCookie)
            // Disabled while isLoading is true, so saveAllCookies cannot be triggered again until
            // that flag clears.
            Button(
                onClick = { viewModel.saveAllCookies() },
                enabled = !uiState.isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { Text("保存") }
        }
    }
}

@Composable
private fun CookieField(label: String, value: String, onValueChange: (String) -> Unit) {
    // Without singleLine the field grows to three visible lines and then scrolls inside, which
    // leaves room for long cookie strings.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        maxLines = 3,
        modifier = Modifier.fillMaxWidth()
    )
}
