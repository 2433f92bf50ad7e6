/*
 * Resolves a theme choice and a light or dark flag into a ThemeColors palette. getThemeColors
 * picks one of sixteen private builders, one per theme and mode, and each builder constructs a new
 * ThemeColors from eleven positional Color arguments on every call. The green builders draw on the
 * shared constants in Color.kt, while the other themes use inline hex literals. Within each theme,
 * the light and dark builders pass the same first three colors.
 */
package cn.ixtezo.anleapp.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The when expression covers every AppTheme value with no else branch, so adding an enum entry
 * without a matching branch here fails to compile instead of quietly falling back to another
 * palette.
 */
fun getThemeColors(theme: AppTheme, isDark: Boolean): ThemeColors {
    return when (theme) {
        // For example, getThemeColors(AppTheme.GREEN, true) calls greenDarkColors, whose first
        // eight arguments are the Anle constants, so editing those constants changes this palette
        // too.
        AppTheme.GREEN -> if (isDark) greenDarkColors() else greenLightColors()
        AppTheme.BLUE -> if (isDark) blueDarkColors() else blueLightColors()
        AppTheme.PURPLE -> if (isDark) purpleDarkColors() else purpleLightColors()
        AppTheme.ORANGE -> if (isDark) orangeDarkColors() else orangeLightColors()
        AppTheme.PINK -> if (isDark) pinkDarkColors() else pinkLightColors()
        AppTheme.RED -> if (isDark) redDarkColors() else redLightColors()
        AppTheme.TEAL -> if (isDark) tealDarkColors() else tealLightColors()
        AppTheme.INDIGO -> if (isDark) indigoDarkColors() else indigoLightColors()
    }
}

/**
 * The arguments are positional and all of type Color, so reordering them still compiles but
 * silently swaps their roles.
 */
private fun greenDarkColors() = ThemeColors(
    AnleGreen,
    AnleGreenLight,
    AnleGreenDark,
    AnleBackground,
    AnleSurface,
    AnleCardBackground,
    AnleOnSurface,
    AnleDivider,
    Color(0xFF1A1A1A),
    Color(0xFF0D2818),
    Color(0xFF121212),
)

/**
 * Unlike greenDarkColors, this builder reuses only the three accent constants. It is also the only
 * light builder whose tenth argument differs from its sixth; every other light builder repeats the
 * sixth.
 */
private fun greenLightColors() = ThemeColors(
    AnleGreen,
    AnleGreenLight,
    AnleGreenDark,
    Color(0xFFF8F8F8),
    Color(0xFFFFFFFF),
    Color(0xFFF0F0F0),
    Color(0xFF1A1A1A),
    Color(0xFFE0E0E0),
    Color(0xFFFFFFFF),
    Color(0xFFE8FBF0),
    Color(0xFFF8F8F8),
)

/**
 * In this and every later dark builder, the fourth, ninth and eleventh arguments are the same
 * literal, here 0xFF0D1117. greenDarkColors instead passes its background constant fourth and
 * eleventh and 0xFF1A1A1A ninth.
 */
private fun blueDarkColors() = ThemeColors(
    Color(0xFF2196F3),
    Color(0xFF64B5F6),
    Color(0xFF1976D2),
    Color(0xFF0D1117),
    Color(0xFF161B22),
    Color(0xFF21262D),
    Color(0xFFE6EDF3),
    Color(0xFF30363D),
    Color(0xFF0D1117),
    Color(0xFF0A1A30),
    Color(0xFF0D1117),
)

/**
 * Every light builder passes 0xFFFFFFFF fifth and ninth and 0xFF1A1A1A seventh, and repeats its
 * fourth argument as the eleventh, here 0xFFF5F9FF.
 */
private fun blueLightColors() = ThemeColors(
    Color(0xFF2196F3),
    Color(0xFF64B5F6),
    Color(0xFF1976D2),
    Color(0xFFF5F9FF),
    Color(0xFFFFFFFF),
    Color(0xFFE3F2FD),
    Color(0xFF1A1A1A),
    Color(0xFFBBDEFB),
    Color(0xFFFFFFFF),
    Color(0xFFE3F2FD),
    Color(0xFFF5F9FF),
)

private fun purpleDarkColors() = ThemeColors(
    Color(0xFF9C27B0),
    Color(0xFFCE93D8),
    Color(0xFF7B1FA2),
    Color(0xFF1A0A2E),
    Color(0xFF2D1B4E),
    Color(0xFF3D2B5E),
    Color(0xFFEDE7F6),
    Color(0xFF4A3B6E),
    Color(0xFF1A0A2E),
    Color(0xFF2A0A4E),
    Color(0xFF1A0A2E),
)

private fun purpleLightColors() = ThemeColors(
    Color(0xFF9C27B0),
    Color(0xFFCE93D8),
    Color(0xFF7B1FA2),
    Color(0xFFF8F0FF),
    Color(0xFFFFFFFF),
    Color(0xFFF3E5F5),
    Color(0xFF1A1A1A),
    Color(0xFFE1BEE7),
    Color(0xFFFFFFFF),
    Color(0xFFF3E5F5),
    Color(0xFFF8F0FF),
)

/**
 * The seventh argument, 0xFFFFF3E0, equals the sixth argument of orangeLightColors. The pink, red,
 * teal and indigo pairs share this same link.
 */
private fun orangeDarkColors() = ThemeColors(
    Color(0xFFFF9800),
    Color(0xFFFFCC80),
    Color(0xFFF57C00),
    Color(0xFF1A1410),
    Color(0xFF2D2418),
    Color(0xFF3D3428),
    Color(0xFFFFF3E0),
    Color(0xFF4D4438),
    Color(0xFF1A1410),
    Color(0xFF2A1A08),
    Color(0xFF1A1410),
)

private fun orangeLightColors() = ThemeColors(
    Color(0xFFFF9800),
    Color(0xFFFFCC80),
    Color(0xFFF57C00),
    Color(0xFFFFF8F0),
    Color(0xFFFFFFFF),
    Color(0xFFFFF3E0),
    Color(0xFF1A1A1A),
    Color(0xFFFFE0B2),
    Color(0xFFFFFFFF),
    Color(0xFFFFF3E0),
    Color(0xFFFFF8F0),
)

private fun pinkDarkColors() = ThemeColors(
    Color(0xFFE91E63),
    Color(0xFFF48FB1),
    Color(0xFFC2185B),
    Color(0xFF1A0A14),
    Color(0xFF2D1B24),
    Color(0xFF3D2B34),
    Color(0xFFFCE4EC),
    Color(0xFF4D3B44),
    Color(0xFF1A0A14),
    Color(0xFF2A0A1A),
    Color(0xFF1A0A14),
)

private fun pinkLightColors() = ThemeColors(
    Color(0xFFE91E63),
    Color(0xFFF48FB1),
    Color(0xFFC2185B),
    Color(0xFFFFF0F5),
    Color(0xFFFFFFFF),
    Color(0xFFFCE4EC),
    Color(0xFF1A1A1A),
    Color(0xFFF8BBD0),
    Color(0xFFFFFFFF),
    Color(0xFFFCE4EC),
    Color(0xFFFFF0F5),
)

private fun redDarkColors() = ThemeColors(
    Color(0xFFF44336),
    Color(0xFFEF9A9A),
    Color(0xFFD32F2F),
    Color(0xFF1A0A0A),
    Color(0xFF2D1B1B),
    Color(0xFF3D2B2B),
    Color(0xFFFFEBEE),
    Color(0xFF4D3B3B),
    Color(0xFF1A0A0A),
    Color(0xFF2A0A0A),
    Color(0xFF1A0A0A),
)

private fun redLightColors() = ThemeColors(
    Color(0xFFF44336),
    Color(0xFFEF9A9A),
    Color(0xFFD32F2F),
    Color(0xFFFFF5F5),
    Color(0xFFFFFFFF),
    Color(0xFFFFEBEE),
    Color(0xFF1A1A1A),
    Color(0xFFFFCDD2),
    Color(0xFFFFFFFF),
    Color(0xFFFFEBEE),
    Color(0xFFFFF5F5),
)

private fun tealDarkColors() = ThemeColors(
    Color(0xFF009688),
    Color(0xFF80CBC4),
    Color(0xFF00796B),
    Color(0xFF0A1A18),
    Color(0xFF1B2D2B),
    Color(0xFF2B3D3B),
    Color(0xFFE0F2F1),
    Color(0xFF3B4D4B),
    Color(0xFF0A1A18),
    Color(0xFF0A2A28),
    Color(0xFF0A1A18),
)

private fun tealLightColors() = ThemeColors(
    Color(0xFF009688),
    Color(0xFF80CBC4),
    Color(0xFF00796B),
    Color(0xFFF0FAF8),
    Color(0xFFFFFFFF),
    Color(0xFFE0F2F1),
    Color(0xFF1A1A1A),
    Color(0xFFB2DFDB),
    Color(0xFFFFFFFF),
    Color(0xFFE0F2F1),
    Color(0xFFF0FAF8),
)

/**
 * In the orange, pink, red, teal and indigo dark builders, the fifth, sixth and eighth arguments
 * rise by 0x10 per channel, as here: 0xFF1B1B2D, 0xFF2B2B3D, 0xFF3B3B4D. Purple breaks this step
 * with its eighth argument, 0xFF4A3B6E.
 */
private fun indigoDarkColors() = ThemeColors(
    Color(0xFF3F51B5),
    Color(0xFF9FA8DA),
    Color(0xFF303F9F),
    Color(0xFF0A0A1A),
    Color(0xFF1B1B2D),
    Color(0xFF2B2B3D),
    Color(0xFFE8EAF6),
    Color(0xFF3B3B4D),
    Color(0xFF0A0A1A),
    Color(0xFF0A0A2A),
    Color(0xFF0A0A1A),
)

private fun indigoLightColors() = ThemeColors(
    Color(0xFF3F51B5),
    Color(0xFF9FA8DA),
    Color(0xFF303F9F),
    Color(0xFFF5F5FF),
    Color(0xFFFFFFFF),
    Color(0xFFE8EAF6),
    Color(0xFF1A1A1A),
    Color(0xFFC5CAE9),
    Color(0xFFFFFFFF),
    Color(0xFFE8EAF6),
    Color(0xFFF5F5FF),
)
