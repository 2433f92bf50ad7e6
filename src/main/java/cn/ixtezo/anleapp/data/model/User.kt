package cn.ixtezo.anleapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 */
data class User(
    val id: Long? = null,
    val username: String? = null,
    val loginname: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val address: String? = null
)

/**
 * 注册请求
 */
data class RegisterRequest(
    @SerializedName("loginname")
    val loginname: String,

    @SerializedName("password")
    val password: String,

    @SerializedName("username")
    val username: String,

    @SerializedName("phone")
    val phone: String? = null,

    @SerializedName("email")
    val email: String? = null
)
