/*
 * Checks a password change locally, then sends the login name with the old and new passwords as a
 * map to AuthRepository.changePassword. Progress and outcome are reported through
 * ChangePasswordUiState. The login name is read from TokenManager at call time rather than taken
 * from another view model.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    fun changePassword(oldPassword: String, newPassword: String, confirmPassword: String) {
        // The blank checks do not trim. The confirmation is compared only with the new password.
        if (oldPassword.isBlank() || newPassword.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "请输入密码")
            return
        }
        if (newPassword != confirmPassword) {
            _uiState.value = _uiState.value.copy(error = "两次输入的新密码不一致")
            return
        }
        viewModelScope.launch {
            val loginName = tokenManager.getLoginName()
            // With no stored login name, the error is set without isLoading ever turning on.
            if (loginName == null) {
                _uiState.value = _uiState.value.copy(error = "请先登录")
                return@launch
            }
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // Server-side rejections, such as a wrong old password, reach the screen as
            // exception.message; the UI test expects the server's text there.
            authRepository.changePassword(
                mapOf("loginname" to loginName, "oldPassword" to oldPassword, "newPassword" to newPassword)
            )
                .onSuccess {
                    // changeSuccess is a one-shot flag that nothing here resets.
                    _uiState.value = _uiState.value.copy(isLoading = false, changeSuccess = true)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "密码修改失败"
                    )
                }
        }
    }

    /**
     * Clears only the message and leaves isLoading and changeSuccess as they are.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
