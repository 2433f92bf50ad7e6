/*
 * Paints a top-to-bottom two-color gradient behind content, using either the current theme's
 * palette or colors the caller supplies.
 */
package cn.ixtezo.anleapp.ui.theme

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * This overload must run during composition because it reads LocalThemeColors.current, and it uses
 * whichever ThemeColors is provided at that point.
 */
@Composable
fun Modifier.gradientBackground() = run {
    val themeColors = LocalThemeColors.current
    // then appends the background to the receiver, so earlier modifiers in the chain are kept.
    then(
        Modifier.background(
            brush = Brush.verticalGradient(
                colors = listOf(
                    themeColors.backgroundGradientStart,
                    themeColors.backgroundGradientEnd
                )
            )
        )
    )
}

fun Modifier.gradientBackground(startColor: Color, endColor: Color) = then(
    Modifier.background(
        brush = Brush.verticalGradient(
            colors = listOf(startColor, endColor)
        )
    )
)
