/*
 * Lets the user toggle dark mode and pick a theme colour from a two-column grid, with
 * ThemeViewModel holding both values. The screen collects currentTheme and isDarkMode as State
 * objects and hands them, together with the view model, to ThemeGridContent, which supplies the
 * grid's content. ThemeColorItem draws one card and resolves that theme's colours for the current
 * dark-mode flag, so every card's preview changes when the switch flips. Selection is shown twice:
 * as a border in the theme's primary colour and as a check mark inside the colour circle.
 */
package cn.ixtezo.anleapp.ui.screen.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import cn.ixtezo.anleapp.di.appViewModel
import cn.ixtezo.anleapp.ui.theme.AppTheme
import cn.ixtezo.anleapp.ui.theme.getThemeColors
import cn.ixtezo.anleapp.viewmodel.ThemeViewModel

/**
 * 主题设置：深色模式开关与主题色网格
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThemeSettingsScreen(
    onNavigateBack: () -> Unit,
    viewModel: ThemeViewModel = appViewModel()
) {
    // Both are kept as State objects rather than unwrapped with by, because they are passed whole
    // to ThemeGridContent below.
    val currentTheme = viewModel.currentTheme.collectAsState()
    val isDarkMode = viewModel.isDarkMode.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("主题设置") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, contentDescription = "返回") }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The whole row is the toggle target, with Role.Switch, so tapping the label also
            // flips dark mode. onValueChange receives the new value (!isDarkMode.value) and
            // forwards it straight to setDarkMode.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(value = isDarkMode.value, role = Role.Switch, onValueChange = viewModel::setDarkMode)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("深色模式", modifier = Modifier.weight(1f))
                // onCheckedChange = null makes the Switch display-only. Taps are handled once, by
                // the row's toggleable, and the switch just mirrors isDarkMode.
                Switch(checked = isDarkMode.value, onCheckedChange = null)
            }
            // GridCells.Fixed(2) gives two columns whatever the screen width; the grid fills the
            // height left below the toggle row.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
                content = ThemeGridContent(currentTheme, isDarkMode, viewModel)
            )
        }
    }
}

/** 一个主题色卡片：背景色上放主色块，下方为名称，选中时显示对勾 */
@Composable
internal fun ThemeColorItem(theme: AppTheme, isSelected: Boolean, isDarkMode: Boolean, onClick: () -> Unit) {
    // Colours are resolved for the current mode. With dark mode on, for example, each card
    // previews that theme's dark background and dark primary.
    val colors = getThemeColors(theme, isDarkMode)
    // The modifier order matters. The outer 8dp padding spaces the cards apart, the border and
    // click area wrap what is inside it, and the inner 8dp padding keeps content off the border.
    // An unselected card still has a 2dp border, only a transparent one, so selecting a card does
    // not shift the layout.
    Column(
        modifier = Modifier
            .padding(8.dp)
            .border(
                width = 2.dp,
                color = if (isSelected) colors.primary else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The rounded box shows the theme's background colour, and the primary-colour circle sits
        // centred on it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(colors.background, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier.size(28.dp).background(colors.primary, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The tint is fixed black, matching onPrimary = Color.Black in IxteZoTheme. The
                // description "已选择" is what the UI test matches to confirm the selection.
                if (isSelected) Icon(Icons.Default.Check, contentDescription = "已选择", tint = Color.Black)
            }
        }
        // The display name is also the text the UI test clicks to choose a theme.
        Text(theme.displayName, style = MaterialTheme.typography.bodyMedium)
    }
}
