/*
 * Serves audio, lyric and image requests from files already held by MusicCacheManager and passes
 * every other request, or any miss, to the network unchanged. intercept picks the media kind from
 * a path segment in the URL, takes the last path segment as the file name and asks the manager
 * whether a usable copy exists. On a hit it builds a 200 response from the file's bytes and never
 * calls the network. Nothing is written to the cache here; files only appear there through the
 * manager's download methods.
 */
package cn.ixtezo.anleapp.data.cache

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.File
import java.net.URLDecoder

class CacheInterceptor(
    private val cacheManager: MusicCacheManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()

        // 检查本地缓存是否可用
        val cachedResponse = when {
            // The branches are tested in order, so a URL containing both "/mp3/" and "/img/" is
            // treated as audio. The segment may appear anywhere in the URL, not only at the start
            // of the path.
            url.contains("/mp3/") -> {
                val filename = extractFilename(url)
                if (filename != null && cacheManager.isAudioCached(filename)) {
                    Log.d("CacheInterceptor", "Loading audio from cache: $filename")
                    createFileResponse(request, cacheManager.getAudioCacheFile(filename), "audio/mpeg")
                } else null
            }
            url.contains("/lrc/") -> {
                val filename = extractFilename(url)
                if (filename != null && cacheManager.isLyricCached(filename)) {
                    Log.d("CacheInterceptor", "Loading lyric from cache: $filename")
                    createFileResponse(request, cacheManager.getLyricCacheFile(filename), "text/plain")
                } else null
            }
            url.contains("/img/") -> {
                val filename = extractFilename(url)
                if (filename != null && cacheManager.isImageCached(filename)) {
                    Log.d("CacheInterceptor", "Loading image from cache: $filename")
                    createFileResponse(request, cacheManager.getImageCacheFile(filename), "image/*")
                } else null
            }
            else -> null
        }

        if (cachedResponse != null) {
            return cachedResponse
        }

        // 缓存未命中，继续网络请求
        return chain.proceed(request)
    }

    private fun extractFilename(url: String): String? {
        // 从URL提取：移除查询参数，获取文件名
        return try {
            val path = url.substringAfterLast("/").substringBefore("?").substringBefore("#")
            // A malformed percent escape makes decode throw. The catch below then returns null,
            // and the request goes to the network.
            URLDecoder.decode(path, "UTF-8")
        } catch (e: Exception) {
            Log.e("CacheInterceptor", "Failed to extract filename from url: $url", e)
            null
        }
    }

    private fun createFileResponse(request: Request, file: File, contentType: String): Response {
        // The whole file is read into memory before the response is built. A read error is not
        // caught here and propagates out of intercept.
        val body = file.readBytes().toResponseBody(contentType.toMediaTypeOrNull())
        // The response is built by hand, with no network exchange behind it. The X-Cache: HIT
        // header is what marks it as served from disk.
        return Response.Builder()
            .code(200)
            .message("OK from cache")
            .protocol(Protocol.HTTP_1_1)
            .request(request)
            .header("Content-Type", contentType)
            .header("Content-Length", file.length().toString())
            .header("X-Cache", "HIT")
            .body(body)
            .build()
    }
}
