/*
 * Persists the app's theme name and dark-mode flag in a preferences DataStore named theme_prefs,
 * and exposes each one as a Flow that emits again whenever the store changes. Until a value has
 * been written, readers see the defaults: GREEN for the theme and true for dark mode. Every write
 * goes through a DataStore edit transaction, so a setter's change reaches both flows once its edit
 * completes.
 */
package cn.ixtezo.anleapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "theme_prefs")

@Singleton
class ThemeManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private val THEME_KEY = stringPreferencesKey("app_theme")
        private val DARK_MODE_KEY = booleanPreferencesKey("dark_mode")
        private const val DEFAULT_THEME = "GREEN"
        private const val DEFAULT_DARK_MODE = true
    }

    // Any string stored by setTheme is passed through unchecked, and only a missing key produces
    // the default.
    val currentTheme: Flow<String> = context.themeDataStore.data.map { prefs ->
        prefs[THEME_KEY] ?: DEFAULT_THEME
    }

    val isDarkMode: Flow<Boolean> = context.themeDataStore.data.map { prefs ->
        prefs[DARK_MODE_KEY] ?: DEFAULT_DARK_MODE
    }

    suspend fun setTheme(themeName: String) {
        context.themeDataStore.edit { prefs ->
            prefs[THEME_KEY] = themeName
        }
    }

    suspend fun setDarkMode(isDark: Boolean) {
        context.themeDataStore.edit { prefs ->
            prefs[DARK_MODE_KEY] = isDark
        }
    }

    suspend fun toggleDarkMode() {
        // Reading and writing inside one edit makes the flip atomic against other edits. With no
        // stored value the default true is read, so the first toggle stores false.
        context.themeDataStore.edit { prefs ->
            val current = prefs[DARK_MODE_KEY] ?: DEFAULT_DARK_MODE
            prefs[DARK_MODE_KEY] = !current
        }
    }
}
