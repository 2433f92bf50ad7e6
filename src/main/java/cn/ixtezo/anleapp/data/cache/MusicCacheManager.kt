/*
 * Stores downloaded audio, lyric and image files in three subfolders of one folder under the app's
 * external files directory, and answers whether a given file name is already stored. Each
 * caller-supplied name is mapped to an MD5 hex name that keeps its extension, so lookups and
 * downloads must pass the same name to land on the same file. Downloads run on the IO dispatcher,
 * skip files that already exist and are non-empty, stream into a temporary file and rename it into
 * place. Hilt provides one shared instance.
 */
package cn.ixtezo.anleapp.data.cache

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MusicCacheManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "MusicCacheManager"
        private const val CACHE_DIR = "music_cache"
        private const val AUDIO_DIR = "audio"
        private const val LYRIC_DIR = "lyric"
        private const val IMAGE_DIR = "image"
        private const val MIN_AUDIO_SIZE = 10240L  // 最小音频文件大小 10KB
        private const val CONNECT_TIMEOUT = 30000  // 30秒连接超时
        private const val READ_TIMEOUT = 60000     // 60秒读取超时
    }

    /**
     * The folder is created on first access. The subfolders below read this property first, so the
     * parent folder always exists before they are made.
     */
    private val cacheDir: File by lazy {
        File(context.getExternalFilesDir(null), CACHE_DIR).apply {
            mkdirs()
        }
    }

    private val audioDir: File by lazy {
        File(cacheDir, AUDIO_DIR).apply { mkdirs() }
    }

    private val lyricDir: File by lazy {
        File(cacheDir, LYRIC_DIR).apply { mkdirs() }
    }

    private val imageDir: File by lazy {
        File(cacheDir, IMAGE_DIR).apply { mkdirs() }
    }

    /**
     * 清理文件名，使其成为安全的缓存键
     */
    private fun getSafeCacheKey(filename: String): String {
        // Only the text after the last dot is kept. Example: "a.v2.mp3" gives the 32-hex-digit
        // hash plus ".mp3", while a name with no dot gives the bare hash.
        val extension = filename.substringAfterLast(".", "")
        val hash = MessageDigest.getInstance("MD5")
            .digest(filename.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return if (extension.isNotEmpty()) "$hash.$extension" else hash
    }

    /**
     * 获取音频缓存文件
     */
    fun getAudioCacheFile(filename: String): File = File(audioDir, getSafeCacheKey(filename))

    /**
     * 获取歌词缓存文件
     */
    fun getLyricCacheFile(filename: String): File = File(lyricDir, getSafeCacheKey(filename))

    /**
     * 获取图片缓存文件
     */
    fun getImageCacheFile(filename: String): File = File(imageDir, getSafeCacheKey(filename))

    /**
     * 检查音频是否已缓存且有效
     */
    fun isAudioCached(filename: String): Boolean {
        val file = getAudioCacheFile(filename)
        // Audio shorter than 10240 bytes counts as not cached. For example, a 5000-byte file
        // returns false, and the interceptor then fetches from the network.
        return file.exists() && file.length() >= MIN_AUDIO_SIZE
    }

    /**
     * 检查歌词是否已缓存
     */
    fun isLyricCached(filename: String): Boolean {
        val file = getLyricCacheFile(filename)
        // 歌词文件不需要最小大小限制
        return file.exists() && file.length() > 0
    }

    /**
     * 检查图片是否已缓存
     */
    fun isImageCached(filename: String): Boolean {
        val file = getImageCacheFile(filename)
        return file.exists() && file.length() > 0
    }

    /**
     * 下载音频文件
     * @return 是否下载成功
     */
    suspend fun downloadAudio(url: String, filename: String, token: String?): Boolean = withContext(Dispatchers.IO) {
        // withContext moves the blocking connection and file writes off the caller's thread. The
        // result is downloadFile's success flag.
        downloadFile(url, getAudioCacheFile(filename), token)
    }

    /**
     * 下载歌词文件
     * @return 是否下载成功
     */
    suspend fun downloadLyric(url: String, filename: String, token: String?): Boolean = withContext(Dispatchers.IO) {
        downloadFile(url, getLyricCacheFile(filename), token)
    }

    /**
     * 下载图片文件
     * @return 是否下载成功
     */
    suspend fun downloadImage(url: String, filename: String): Boolean = withContext(Dispatchers.IO) {
        downloadFile(url, getImageCacheFile(filename), null)
    }

    private fun downloadFile(urlStr: String, outputFile: File, token: String?): Boolean {
        var connection: HttpURLConnection? = null
        var partFile: File? = null
        try {
            // This early return uses length > 0 for every kind, including audio. It does not apply
            // the audio minimum that isAudioCached uses.
            if (outputFile.exists() && outputFile.length() > 0) {
                return true
            }

            val url = URL(urlStr)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = CONNECT_TIMEOUT
                readTimeout = READ_TIMEOUT
                instanceFollowRedirects = true

                // 如果提供了 token，则添加 Authorization 头
                if (token != null) {
                    setRequestProperty("Authorization", "Bearer $token")
                }
            }

            connection.connect()
            val responseCode = connection.responseCode

            // Only exactly 200 is accepted. Any other code, such as 206 or 304, returns false
            // before any file is created.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Download failed with code: $responseCode for url: $urlStr")
                return false
            }

            // The body goes to a temporary file beside the cache folders and is renamed into place
            // only when complete, so the cache checks never see a partly written file.
            partFile = File.createTempFile(outputFile.name, ".part", cacheDir)
            connection.inputStream.use { input ->
                FileOutputStream(partFile).use { output ->
                    input.copyTo(output)
                }
            }
            // renameTo reports failure by returning false. check turns that into an exception, so
            // the catch deletes the temporary file and the method returns false.
            check(partFile.renameTo(outputFile)) { "Rename failed: ${outputFile.name}" }

            Log.d(TAG, "Downloaded successfully: ${outputFile.name}")
            return true

        } catch (e: Exception) {
            Log.e(TAG, "Download error: ${e.message}", e)
            // Removes the partly written temporary file; the cache file itself was never touched.
            partFile?.delete()
            return false
        } finally {
            // The connection is closed on every path, including both early returns.
            connection?.disconnect()
        }
    }

    /**
     * 获取缓存总大小
     */
    fun getCacheSize(): Long {
        // Every file under the folder is summed, including leftover .part files.
        return cacheDir.walkTopDown()
            .filter { it.isFile }
            .map { it.length() }
            .sum()
    }

    /**
     * 清理所有缓存
     */
    fun clearCache() {
        cacheDir.deleteRecursively()
        // The lazy folder properties are already set and will not run mkdirs again. Without
        // recreating the folders here, later temp-file creation and renames into them would fail.
        cacheDir.mkdirs()
        audioDir.mkdirs()
        lyricDir.mkdirs()
        imageDir.mkdirs()
    }

    /**
     * 清理音频缓存（保留歌词）
     */
    fun clearAudioCache() {
        // Only audio is removed; lyric and image files stay.
        audioDir.deleteRecursively()
        audioDir.mkdirs()
    }

    /**
     * 获取缓存目录路径
     */
    fun getCachePath(): String = cacheDir.absolutePath

    /**
     * 获取所有已缓存的音频文件列表
     */
    fun getCachedAudioFiles(): List<File> {
        // listFiles returns null if the folder cannot be read, which yields an empty list. The
        // size filter matches isAudioCached, and the files carry hashed names, not the original
        // names.
        return audioDir.listFiles()?.filter {
            it.isFile && it.length() >= MIN_AUDIO_SIZE
        } ?: emptyList()
    }
}
