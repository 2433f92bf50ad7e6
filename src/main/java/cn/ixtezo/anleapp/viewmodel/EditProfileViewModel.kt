/*
 * Loads the current user's profile into editable fields, keeps each edit in EditProfileUiState
 * through copy, and saves all four fields in one updateUser call. The loading in init and the edit
 * methods share the same state. If an edit lands before loading finishes, the loaded values
 * overwrite it. saveProfile works from a snapshot of the state taken when it is called.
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
class EditProfileViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val tokenManager: TokenManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // If loadUserInfo returns null, every field becomes an empty string and isLoading
            // still clears.
            _uiState.value = _uiState.value.copy(isLoading = true)
            val user = authRepository.loadUserInfo()
            _uiState.value = _uiState.value.copy(
                username = user?.username ?: "",
                phone = user?.phone ?: "",
                email = user?.email ?: "",
                address = user?.address ?: "",
                isLoading = false
            )
        }
    }

    /**
     * Each update method replaces one field without any checks, so the saved values are exactly
     * what was typed.
     */
    fun updateUsername(value: String) {
        _uiState.value = _uiState.value.copy(username = value)
    }

    fun updatePhone(value: String) {
        _uiState.value = _uiState.value.copy(phone = value)
    }

    fun updateEmail(value: String) {
        _uiState.value = _uiState.value.copy(email = value)
    }

    fun updateAddress(value: String) {
        _uiState.value = _uiState.value.copy(address = value)
    }

    /**
     * 保存资料；成功后本地保存的用户名随之更新
     */
    fun saveProfile() {
        // Snapshot taken before launching. Edits made while the save is running are not sent, and
        // this same username is the one stored locally.
        val state = _uiState.value
        viewModelScope.launch {
            val loginName = tokenManager.getLoginName()
            if (loginName == null) {
                _uiState.value = _uiState.value.copy(error = "请先登录")
                return@launch
            }
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            authRepository.updateUser(
                mapOf(
                    "loginname" to loginName,
                    "username" to state.username,
                    "phone" to state.phone,
                    "email" to state.email,
                    "address" to state.address
                )
            )
                .onSuccess {
                    // The local user info is rewritten with the new username. The login name stays
                    // as stored, and the user ID falls back to 0L when none is saved.
                    tokenManager.saveUserInfo(loginName, tokenManager.getUserId() ?: 0L, state.username)
                    _uiState.value = _uiState.value.copy(isLoading = false, updateSuccess = true)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "修改失败"
                    )
                }
        }
    }
}
