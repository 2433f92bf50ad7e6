/*
 * Holds the cookie screen's three cookie texts, a busy flag and a pending message.
 */
package cn.ixtezo.anleapp.viewmodel

data class CookieSettingsUiState(
    val kugouCookie: String = "",
    val neteaseCookie: String = "",
    val qqCookie: String = "",
    val isLoading: Boolean = false,
    val message: String? = null
)
