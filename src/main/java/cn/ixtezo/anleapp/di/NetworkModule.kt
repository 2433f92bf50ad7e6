/*
 * Builds the networking stack. One OkHttp client adds the saved token and consults the local
 * cache. A Retrofit instance on that client targets SERVER_URL with Gson conversion and creates
 * one proxy per API interface. Changing the interceptors affects API calls and covers, and also
 * audio, because the playback service calls provideOkHttpClient itself.
 */
package cn.ixtezo.anleapp.di

import cn.ixtezo.anleapp.data.api.AuthApi
import cn.ixtezo.anleapp.data.api.CommentApi
import cn.ixtezo.anleapp.data.api.LoveApi
import cn.ixtezo.anleapp.data.api.MusicApi
import cn.ixtezo.anleapp.data.api.UserApi
import cn.ixtezo.anleapp.data.cache.CacheInterceptor
import cn.ixtezo.anleapp.data.cache.MusicCacheManager
import cn.ixtezo.anleapp.data.local.TokenManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * 服务器地址（不带末尾 /），接口、音频、歌词和封面都从这里取。
     * 由系统属性 ixtezo.server 设置，运行和测试用它指向本机的服务。
     */
    val SERVER_URL: String = System.getProperty("ixtezo.server") ?: "http://localhost:8080"

    /**
     * 接口请求与音频、封面共用：带上已保存的 Token（Bearer），并优先读本地缓存
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(tokenManager: TokenManager, cacheManager: MusicCacheManager): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = tokenManager.getCachedToken()
                // The token is read on every request, so logging in or out takes effect without
                // rebuilding the client. With no token, the request goes out unchanged.
                val request = if (token != null) {
                    chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                } else {
                    chain.request()
                }
                // Interceptors run in the order they are added, so the CacheInterceptor below
                // already sees the Authorization header.
                chain.proceed(request)
            }
            .addInterceptor(CacheInterceptor(cacheManager))
            .build()

    /**
     * Retrofit requires a base URL ending in "/", so a slash is appended to SERVER_URL, which is
     * kept without one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl("$SERVER_URL/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    @Provides
    @Singleton
    fun provideMusicApi(retrofit: Retrofit): MusicApi = retrofit.create(MusicApi::class.java)

    @Provides
    @Singleton
    fun provideCommentApi(retrofit: Retrofit): CommentApi = retrofit.create(CommentApi::class.java)

    @Provides
    @Singleton
    fun provideLoveApi(retrofit: Retrofit): LoveApi = retrofit.create(LoveApi::class.java)

    @Provides
    @Singleton
    fun provideUserApi(retrofit: Retrofit): UserApi = retrofit.create(UserApi::class.java)

    @Provides
    @Singleton
    fun provideAuthApi(retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)
}
