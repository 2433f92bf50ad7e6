/*
 * Turns an AppTheme name and a dark-mode flag into a Material 3 colour scheme. It also publishes
 * the full ThemeColors through LocalThemeColors, for colours such as bottomBar and the gradient
 * ends that have no slot in Material's scheme. Content must sit inside IxteZoTheme to see the
 * selected theme; outside it, LocalThemeColors falls back to green in dark mode.
 */
package cn.ixtezo.anleapp.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 一套主题配色，参数顺序与 AppThemes.kt 中各配色一致
 */
data class ThemeColors(
    val primary: Color,
    val primaryLight: Color,
    val primaryDark: Color,
    val background: Color,
    val surface: Color,
    val cardBackground: Color,
    val onSurface: Color,
    val divider: Color,
    val bottomBar: Color,
    val backgroundGradientStart: Color,
    val backgroundGradientEnd: Color,
)

/**
 * A static local: providing a new value recomposes the whole subtree below. The default here is
 * used only where no IxteZoTheme provides one.
 */
val LocalThemeColors = staticCompositionLocalOf { getThemeColors(AppTheme.GREEN, true) }

/**
 * 应用主题：Material 3 配色取自 currentTheme（AppTheme 的名字）对应的 ThemeColors
 */
@Composable
fun IxteZoTheme(
    currentTheme: String,
    isDarkMode: Boolean,
    content: @Composable () -> Unit
) {
    // valueOf throws IllegalArgumentException if currentTheme is not exactly the name of an
    // AppTheme constant, so callers must store names such as AppTheme.GREEN.name.
    val colors = getThemeColors(AppTheme.valueOf(currentTheme), isDarkMode)
    // Starts from Material's default light or dark scheme. The copy overrides only the roles
    // listed, so roles such as error keep their Material defaults.
    val base = if (isDarkMode) darkColorScheme() else lightColorScheme()
    val scheme = base.copy(
        primary = colors.primary,
        onPrimary = Color.Black,
        secondary = colors.primaryLight,
        tertiary = colors.primaryDark,
        background = colors.background,
        onBackground = colors.onSurface,
        surface = colors.surface,
        onSurface = colors.onSurface,
        surfaceVariant = colors.cardBackground,
        outlineVariant = colors.divider,
    )
    CompositionLocalProvider(LocalThemeColors provides colors) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
