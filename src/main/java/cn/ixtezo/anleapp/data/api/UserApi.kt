package cn.ixtezo.anleapp.data.api

import cn.ixtezo.anleapp.data.model.BaseResponse
import cn.ixtezo.anleapp.data.model.RegisterRequest
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 用户API接口
 */
interface UserApi {

    /**
     * 注册
     */
    @POST("app/user/register")
    suspend fun register(
        @Body request: RegisterRequest
    ): BaseResponse<Map<String, Any>>

    /**
     * 用户信息
     */
    @POST("app/user/info")
    suspend fun getUserInfo(
        @Query("loginName") loginName: String
    ): BaseResponse<Map<String, Any>>

    /**
     * 修改基础信息
     */
    @POST("app/user/update")
    suspend fun updateUser(
        @Body request: Map<String, String>
    ): BaseResponse<String>

    /**
     * 修改密码
     */
    @POST("app/user/changePassword")
    suspend fun changePassword(
        @Body request: Map<String, String>
    ): BaseResponse<String>

    /**
     * 判断登录名是否已存在
     */
    @POST("app/user/checkLoginName")
    suspend fun checkLoginName(
        @Query("loginName") loginName: String
    ): BaseResponse<Boolean>
}
