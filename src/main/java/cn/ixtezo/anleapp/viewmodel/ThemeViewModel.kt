/*
 * Mirrors the theme name and dark mode flag from ThemeManager into StateFlows for the UI, and
 * forwards changes back to it. The setters write only to ThemeManager, so the exposed values
 * change once its flows emit, and until then they hold the defaults "GREEN" and dark mode on.
 */
package cn.ixtezo.anleapp.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.ixtezo.anleapp.data.local.ThemeManager
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ThemeViewModel @Inject constructor(
    private val themeManager: ThemeManager
) : ViewModel() {

    private val _currentTheme = MutableStateFlow("GREEN")
    val currentTheme: StateFlow<String> = _currentTheme.asStateFlow()

    private val _isDarkMode = MutableStateFlow(true)
    val isDarkMode: StateFlow<Boolean> = _isDarkMode.asStateFlow()

    init {
        // Each collect suspends until its flow completes, so the two flows are collected in
        // separate launches instead of one after the other.
        viewModelScope.launch {
            themeManager.currentTheme.collect { theme ->
                _currentTheme.value = theme
            }
        }
        viewModelScope.launch {
            themeManager.isDarkMode.collect { isDark ->
                _isDarkMode.value = isDark
            }
        }
    }

    fun setTheme(themeName: String) {
        viewModelScope.launch {
            themeManager.setTheme(themeName)
        }
    }

    fun setDarkMode(isDark: Boolean) {
        viewModelScope.launch {
            themeManager.setDarkMode(isDark)
        }
    }

    fun toggleDarkMode() {
        viewModelScope.launch {
            themeManager.toggleDarkMode()
        }
    }
}
