/*
 * Declares top-level Color constants; the Anle ones feed the green palette builders.
 */
package cn.ixtezo.anleapp.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)
val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

val AnleGreen = Color(0xFF34EF99)
val AnleGreenDark = Color(0xFF2BC888)
val AnleGreenLight = Color(0xFF5FF5B5)

/**
 * greenDarkColors passes these five as its fourth to eighth arguments, with AnleCardBackground
 * placed before AnleOnSurface.
 */
val AnleBackground = Color(0xFF121212)
val AnleSurface = Color(0xFF1E1E1E)
val AnleOnSurface = Color(0xFFE0E0E0)
val AnleCardBackground = Color(0xFF282828)
val AnleDivider = Color(0xFF383838)
