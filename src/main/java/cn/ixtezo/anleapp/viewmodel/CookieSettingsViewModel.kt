/*
 * Loads the three stored cookies into one state flow at creation, lets the screen edit each field
 * in memory, and writes all three back on save. Each change swaps in a new CookieSettingsUiState
 * built with copy. Load and save both raise isLoading first and lower it at the end, and a message
 * stays set until clearMessage runs.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.local.TokenManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CookieSettingsViewModel @Inject constructor(
    private val tokenManager: TokenManager
) : ViewModel() {
    
    /**
     * Only this class writes the mutable flow; the screen reads it through uiState.
     */
    private val _uiState = MutableStateFlow(CookieSettingsUiState())
    val uiState: StateFlow<CookieSettingsUiState> = _uiState.asStateFlow()
    
    init {
        loadCookies()
    }
    
    private fun loadCookies() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            try {
                // Missing cookies become empty strings, so text fields never get null.
                val kugouCookie = tokenManager.getKugouCookie() ?: ""
                val neteaseCookie = tokenManager.getNeteaseCookie() ?: ""
                val qqCookie = tokenManager.getQqCookie() ?: ""
                
                _uiState.value = _uiState.value.copy(
                    kugouCookie = kugouCookie,
                    neteaseCookie = neteaseCookie,
                    qqCookie = qqCookie,
                    isLoading = false
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    message = "加载失败: ${e.message}"
                )
            }
        }
    }
    
    /**
     * Edits change only the in-memory state and store nothing until saveAllCookies runs.
     */
    fun updateKugouCookie(cookie: String) {
        _uiState.value = _uiState.value.copy(kugouCookie = cookie)
    }
    
    fun updateNeteaseCookie(cookie: String) {
        _uiState.value = _uiState.value.copy(neteaseCookie = cookie)
    }
    
    fun updateQqCookie(cookie: String) {
        _uiState.value = _uiState.value.copy(qqCookie = cookie)
    }
    
    fun saveAllCookies() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            
            try {
                // The saves run in order and an exception skips the rest, so earlier cookies may
                // already be stored when the failure message is set.
                tokenManager.saveKugouCookie(_uiState.value.kugouCookie)
                tokenManager.saveNeteaseCookie(_uiState.value.neteaseCookie)
                tokenManager.saveQqCookie(_uiState.value.qqCookie)
                
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    message = "Cookie保存成功"
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    message = "保存失败: ${e.message}"
                )
            }
        }
    }
    
    /**
     * No other method sets message back to null.
     */
    fun clearMessage() {
        _uiState.value = _uiState.value.copy(message = null)
    }
}
