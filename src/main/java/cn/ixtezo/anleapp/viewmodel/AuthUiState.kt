package cn.ixtezo.anleapp.viewmodel

import cn.ixtezo.anleapp.data.model.User

/**
 * 认证页面状态
 */
data class AuthUiState(
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val user: User? = null,
    val error: String? = null,
    val loginSuccess: Boolean = false,
    val registerSuccess: Boolean = false
)
