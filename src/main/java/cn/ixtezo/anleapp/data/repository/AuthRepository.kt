/*
 * Wraps the auth and user HTTP APIs in suspend calls that return a Result, a nullable value or a
 * Boolean instead of throwing, and keeps tokens and the signed-in user's identity in TokenManager.
 * login first gets tokens and stores them, then fetches the profile and stores its login name, id
 * and display name. loadUserInfo later reads that stored login name to fetch the profile again, so
 * it returns null until login has saved one. isLoggedIn and refreshAccessToken rely on the tokens
 * saved by login, and logout calls clearTokens. Most failures, including network exceptions,
 * become failure results, null or false.
 */
package cn.ixtezo.anleapp.data.repository

import cn.ixtezo.anleapp.data.api.AuthApi
import cn.ixtezo.anleapp.data.api.UserApi
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.RegisterRequest
import cn.ixtezo.anleapp.data.model.User
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import retrofit2.HttpException

@Singleton
class AuthRepository @Inject constructor(
    private val authApi: AuthApi,
    private val userApi: UserApi,
    private val tokenManager: TokenManager
) {
    suspend fun login(username: String, password: String): Result<User> {
        return try {
            // Login with CLIENT_ prefix for authentication
            val clientUsername = "CLIENT_$username"
            // The token request uses the prefixed name but the profile lookup below uses the raw
            // one: entering "alice" requests a token for "CLIENT_alice" and then fetches info for
            // "alice".
            val tokenResponse = authApi.getToken(username = clientUsername, password = password)
            // Tokens are saved before the profile fetch, so if that fetch fails the method returns
            // a failure while the new tokens remain stored.
            tokenManager.saveTokens(
                tokenResponse.accessToken,
                tokenResponse.refreshToken,
                tokenResponse.expiresIn
            )

            // Fetch user data
            val userResponse = userApi.getUserInfo(username)
            if (!userResponse.isSuccess || userResponse.data == null) {
                return Result.failure(Exception(userResponse.message ?: "获取用户信息失败"))
            }

            // Parse user data
            val userData = userResponse.data
            // Fields come from an untyped map through safe casts, so a missing or differently
            // typed value becomes null instead of throwing; an id of any Number type is converted
            // to Long.
            val user = User(
                id = (userData["id"] as? Number)?.toLong(),
                username = userData["username"] as? String,
                loginname = userData["loginname"] as? String,
                phone = userData["phone"] as? String,
                email = userData["email"] as? String,
                address = userData["address"] as? String
            )

            // Save user info, falling back to the entered username
            tokenManager.saveUserInfo(user.loginname ?: username, user.id ?: 0L, user.username ?: username)
            Result.success(user)
        } catch (e: HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            // optString falls back when a key is absent, so error_description is preferred, then
            // error, then the fixed text; a body that is not JSON becomes the message as it is,
            // and the HTTP code appears only when there is no body at all.
            val errorMessage = errorBody?.let { body ->
                try {
                    val json = JSONObject(body)
                    // Try error_description first
                    json.optString("error_description",
                        json.optString("error", "登录失败"))
                } catch (ex: Exception) {
                    body
                }
            } ?: "登录失败 (${e.code()})"
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun register(request: RegisterRequest): Result<User> {
        return try {
            val response = userApi.register(request)
            if (response.isSuccess && response.data != null) {
                // Parse user data
                val userData = response.data
                // Only id, username and loginname are read here, and no tokens or user info are
                // saved, so a login is still needed after registering.
                val user = User(
                    id = (userData["id"] as? Number)?.toLong(),
                    username = userData["username"] as? String,
                    loginname = userData["loginname"] as? String
                )
                Result.success(user)
            } else {
                Result.failure(Exception(response.message ?: "注册失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun logout() {
        tokenManager.clearTokens()
    }

    suspend fun isLoggedIn(): Boolean {
        // This only checks that an access token is stored; the saved expiry is not consulted.
        return tokenManager.getAccessToken() != null
    }

    suspend fun loadUserInfo(): User? {
        return try {
            // With no stored login name, for example before the first login, this returns null
            // without a network call.
            val loginName = tokenManager.getLoginName() ?: return null
            // Fetch user info by the stored login name
            val userResponse = userApi.getUserInfo(loginName)
            if (userResponse.isSuccess && userResponse.data != null) {
                val userData = userResponse.data
                User(
                    id = (userData["id"] as? Number)?.toLong(),
                    username = userData["username"] as? String,
                    loginname = userData["loginname"] as? String,
                    phone = userData["phone"] as? String,
                    email = userData["email"] as? String,
                    address = userData["address"] as? String
                )
            } else null
        } catch (e: Exception) {
            null
        }
    }

    suspend fun refreshAccessToken(): Boolean {
        return try {
            // Returns false without a request when no refresh token is stored; on success the
            // stored tokens and expiry are replaced by the new response values.
            val refreshToken = tokenManager.getRefreshToken() ?: return false
            val tokenResponse = authApi.refreshToken(refreshToken = refreshToken)
            tokenManager.saveTokens(
                tokenResponse.accessToken,
                tokenResponse.refreshToken,
                tokenResponse.expiresIn
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun updateUser(request: Map<String, String>): Result<String> {
        return try {
            val response = userApi.updateUser(request)
            if (response.isSuccess) {
                // A successful response with null data still succeeds and carries the fixed
                // message instead.
                Result.success(response.data ?: "修改成功")
            } else {
                Result.failure(Exception(response.message ?: "修改失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun changePassword(request: Map<String, String>): Result<String> {
        return try {
            val response = userApi.changePassword(request)
            if (response.isSuccess) {
                Result.success(response.data ?: "密码修改成功")
            } else {
                Result.failure(Exception(response.message ?: "密码修改失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun checkLoginName(loginName: String): Result<Boolean> {
        return try {
            val response = userApi.checkLoginName(loginName)
            if (response.isSuccess) {
                // A successful response with no data is reported as false.
                Result.success(response.data ?: false)
            } else {
                Result.failure(Exception(response.message ?: "检查登录名失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
