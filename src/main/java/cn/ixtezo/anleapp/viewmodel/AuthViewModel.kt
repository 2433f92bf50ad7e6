/*
 * Keeps login state in one StateFlow of AuthUiState that screens collect. Each action first checks
 * its input synchronously, then runs repository calls in viewModelScope and writes the results
 * back with copy, so fields it does not touch survive. init loads user info, so isLoggedIn keeps
 * its default value until the repository's check finishes. logout replaces the whole state with a
 * fresh AuthUiState, and SettingsScreen watches for that to know logout is done.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.model.RegisterRequest
import cn.ixtezo.anleapp.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 登录、注册、退出与当前用户信息
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        loadUserInfo()
    }

    /**
     * User info is fetched only when the repository reports a login; otherwise user is set to
     * null. The function is public, so screens can call it again to refresh.
     */
    fun loadUserInfo() {
        viewModelScope.launch {
            val loggedIn = authRepository.isLoggedIn()
            val user = if (loggedIn) authRepository.loadUserInfo() else null
            _uiState.value = _uiState.value.copy(isLoggedIn = loggedIn, user = user)
        }
    }

    fun login(username: String, password: String) {
        // Checked before launching, so the error appears without a loading flash. The username is
        // trimmed for the request, but the password is sent as typed.
        if (username.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "请输入用户名和密码")
            return
        }
        viewModelScope.launch {
            // Clearing error here stops an old message from surviving a retry.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            authRepository.login(username.trim(), password)
                .onSuccess { user ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoggedIn = true,
                        user = user,
                        loginSuccess = true
                    )
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "登录失败"
                    )
                }
        }
    }

    /**
     * 先检查登录名是否已被占用，再注册
     */
    fun register(loginname: String, username: String, password: String, confirmPassword: String) {
        // Only the confirmation is compared with the password. Blank checks do not trim, and
        // loginname and username are trimmed only when sent.
        if (loginname.isBlank() || username.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(error = "请填写完整信息")
            return
        }
        if (password != confirmPassword) {
            _uiState.value = _uiState.value.copy(error = "两次输入的密码不一致")
            return
        }
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            val exists = authRepository.checkLoginName(loginname.trim())
            // Only a confirmed true stops registration. If the check itself fails, getOrNull gives
            // null and registration goes ahead.
            if (exists.getOrNull() == true) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = "登录名已存在")
                return@launch
            }
            authRepository.register(RegisterRequest(loginname.trim(), password, username.trim()))
                .onSuccess {
                    // Registering does not log the user in: isLoggedIn and user are left
                    // unchanged, so a separate login follows.
                    _uiState.value = _uiState.value.copy(isLoading = false, registerSuccess = true)
                }
                .onFailure { exception ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = exception.message ?: "注册失败"
                    )
                }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            // Runs after the repository logout completes, and drops user, flags and error
            // together.
            _uiState.value = AuthUiState()
        }
    }

    /**
     * Lets a screen clear the message after showing it.
     */
    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }
}
