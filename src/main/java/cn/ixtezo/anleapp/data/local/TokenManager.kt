/*
 * Stores login tokens, their expiry, user details and per-platform music cookies in a single
 * preferences DataStore named token_prefs. Callers can watch values through Flows, take a one-off
 * snapshot through the suspend getters, or read the access token without suspending from an
 * in-memory copy. That copy is filled by a background read at construction, and only saveTokens
 * and clearTokens update it. Tokens, user info and cookies are written separately, but clearTokens
 * wipes the whole store at once.
 */
package cn.ixtezo.anleapp.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

private val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "token_prefs")

@Singleton
class TokenManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private val ACCESS_TOKEN = stringPreferencesKey("access_token")
        private val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        private val TOKEN_EXPIRE = longPreferencesKey("token_expire")
        private val LOGIN_NAME = stringPreferencesKey("login_name")
        private val USER_ID = longPreferencesKey("user_id")
        private val USERNAME = stringPreferencesKey("username")
        private val KUGOU_COOKIE = stringPreferencesKey("kugou_cookie")
        private val NETEASE_COOKIE = stringPreferencesKey("netease_cookie")
        private val QQ_COOKIE = stringPreferencesKey("qq_cookie")
    }

    // This is not read from the store on demand, so it stays null until the read launched in init
    // finishes, even if a token is stored.
    private var cachedAccessToken: String? = null

    init {
        // 预读缓存，避免阻塞
        CoroutineScope(Dispatchers.IO).launch {
            cachedAccessToken = context.tokenDataStore.data.first()[ACCESS_TOKEN]
        }
    }

    val accessToken: Flow<String?> = context.tokenDataStore.data.map { it[ACCESS_TOKEN] }
    val refreshToken: Flow<String?> = context.tokenDataStore.data.map { it[REFRESH_TOKEN] }
    val loginName: Flow<String?> = context.tokenDataStore.data.map { it[LOGIN_NAME] }
    val userId: Flow<Long?> = context.tokenDataStore.data.map { it[USER_ID] }
    val username: Flow<String?> = context.tokenDataStore.data.map { it[USERNAME] }
    // Logged-in status depends only on an access token being present, not on whether TOKEN_EXPIRE
    // has passed.
    val isLoggedIn: Flow<Boolean> = context.tokenDataStore.data.map {
        it[ACCESS_TOKEN] != null
    }

    suspend fun saveTokens(accessToken: String, refreshToken: String, expiresIn: Int) {
        context.tokenDataStore.edit { prefs ->
            prefs[ACCESS_TOKEN] = accessToken
            prefs[REFRESH_TOKEN] = refreshToken
            // Expiry is stored as an absolute time in epoch milliseconds. The 1000L forces Long
            // arithmetic, so an expiresIn of 7200 gives now plus 7,200,000 ms with no Int
            // overflow.
            prefs[TOKEN_EXPIRE] = System.currentTimeMillis() + (expiresIn * 1000L)
        }
        // The cache is updated only after the edit succeeds, so a failed write leaves the old
        // cached value in place.
        cachedAccessToken = accessToken
    }

    suspend fun saveUserInfo(loginName: String, userId: Long, username: String) {
        context.tokenDataStore.edit { prefs ->
            prefs[LOGIN_NAME] = loginName
            prefs[USER_ID] = userId
            prefs[USERNAME] = username
        }
    }

    suspend fun getAccessToken(): String? = context.tokenDataStore.data.first()[ACCESS_TOKEN]
    suspend fun getRefreshToken(): String? = context.tokenDataStore.data.first()[REFRESH_TOKEN]
    suspend fun getLoginName(): String? = context.tokenDataStore.data.first()[LOGIN_NAME]
    suspend fun getUserId(): Long? = context.tokenDataStore.data.first()[USER_ID]
    
    /**
     * 同步获取缓存的 Token
     */
    fun getCachedToken(): String? {
        return cachedAccessToken
    }

    suspend fun clearTokens() {
        // This clears every key in token_prefs, so user info and all three platform cookies are
        // removed along with the tokens.
        context.tokenDataStore.edit { it.clear() }
        cachedAccessToken = null
    }

    suspend fun isTokenExpired(): Boolean {
        // With no expiry stored, for example before any saveTokens call or after clearTokens, the
        // token counts as expired.
        val expire = context.tokenDataStore.data.first()[TOKEN_EXPIRE] ?: return true
        // The 60000 ms margin reports expiry one minute early: an expiry at 10:00:00 reads as
        // expired from 09:59:00 on.
        return System.currentTimeMillis() >= expire - 60000 // 提前1分钟判断过期
    }

    // ==================== 音乐平台 Cookie 管理 ====================

    /**
     * 保存酷狗音乐 Cookie
     */
    suspend fun saveKugouCookie(cookie: String) {
        // Each cookie is stored as given, and saving again replaces the earlier value for that
        // platform.
        context.tokenDataStore.edit { prefs ->
            prefs[KUGOU_COOKIE] = cookie
        }
    }

    /**
     * 保存网易云音乐 Cookie
     */
    suspend fun saveNeteaseCookie(cookie: String) {
        context.tokenDataStore.edit { prefs ->
            prefs[NETEASE_COOKIE] = cookie
        }
    }

    /**
     * 保存 QQ 音乐 Cookie
     */
    suspend fun saveQqCookie(cookie: String) {
        context.tokenDataStore.edit { prefs ->
            prefs[QQ_COOKIE] = cookie
        }
    }

    /**
     * 获取酷狗音乐 Cookie
     */
    suspend fun getKugouCookie(): String? = context.tokenDataStore.data.first()[KUGOU_COOKIE]

    /**
     * 获取网易云音乐 Cookie
     */
    suspend fun getNeteaseCookie(): String? = context.tokenDataStore.data.first()[NETEASE_COOKIE]

    /**
     * 获取 QQ 音乐 Cookie
     */
    suspend fun getQqCookie(): String? = context.tokenDataStore.data.first()[QQ_COOKIE]

    /**
     * 根据类型获取对应的 Cookie
     * @param type 音乐平台类型：qq, netease, kugou
     * @return 对应平台的 Cookie，未保存或类型未知时返回 null
     */
    suspend fun getCookieByType(type: String): String? = when (type.lowercase()) {
        "qq" -> getQqCookie()
        "netease" -> getNeteaseCookie()
        "kugou" -> getKugouCookie()
        else -> null
    }
}
