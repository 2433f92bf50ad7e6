/*
 * Fills a lazy grid with one colour entry per AppTheme constant, marking the one whose name
 * matches the current theme string and passing taps to the view model.
 */
package cn.ixtezo.anleapp.ui.screen.settings

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.State
import cn.ixtezo.anleapp.ui.theme.AppTheme
import cn.ixtezo.anleapp.viewmodel.ThemeViewModel

internal class ThemeGridContent(
    private val currentTheme: State<String>,
    private val isDarkMode: State<Boolean>,
    private val viewModel: ThemeViewModel,
) : (LazyGridScope) -> Unit {
    /**
     * State values are read inside each item's content, so items pick up later changes.
     */
    override fun invoke(grid: LazyGridScope) {
        // A theme string matching no constant leaves every entry unselected.
        grid.items(AppTheme.values()) { theme ->
            ThemeColorItem(
                theme = theme,
                isSelected = currentTheme.value == theme.name,
                isDarkMode = isDarkMode.value,
                onClick = { viewModel.setTheme(theme.name) },
            )
        }
    }
}
