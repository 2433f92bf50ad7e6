package cn.ixtezo.anleapp.viewmodel

/**
 * 修改密码界面状态
 */
data class ChangePasswordUiState(
    val isLoading: Boolean = false,
    val changeSuccess: Boolean = false,
    val error: String? = null
)
