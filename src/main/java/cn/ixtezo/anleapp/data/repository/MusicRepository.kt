/*
 * Wraps a remote music API and a local Room table of all tracks, turning each API response into a
 * Kotlin Result so callers never see thrown exceptions. Most methods follow one pattern: call the
 * API, treat the call as successful only when the response reports success and carries data, and
 * otherwise build a failure from the server's message or a fixed default. The online-search and
 * platform methods first read the access token and per-platform cookies from TokenManager and send
 * them as request headers. fetchAndSaveAllMusic fills the Room table, and getAllLocalMusic and
 * getLocalMusicCount read it back.
 */
package cn.ixtezo.anleapp.data.repository

import cn.ixtezo.anleapp.data.api.MusicApi
import cn.ixtezo.anleapp.data.local.AllMusicDao
import cn.ixtezo.anleapp.data.local.AllMusicEntity
import cn.ixtezo.anleapp.data.local.TokenManager
import cn.ixtezo.anleapp.data.model.HomeData
import cn.ixtezo.anleapp.data.model.Music
import cn.ixtezo.anleapp.data.model.PageResponse
import cn.ixtezo.anleapp.data.model.PlatformSong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class MusicRepository @Inject constructor(
    private val musicApi: MusicApi,
    private val tokenManager: TokenManager,
    private val allMusicDao: AllMusicDao
) {
    /**
     * Returns the whole home payload. Other methods below reuse the same endpoint and keep only
     * one list from it.
     */
    suspend fun getHomeData(size: Int = 10): Result<HomeData> {
        return try {
            val response = musicApi.getHomeData(size)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                // The error text is chosen in order: msg first, then message, then the fixed
                // default. A response with no message fields still yields a readable failure.
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            // Any exception thrown during the call, such as a network or parsing error, becomes a
            // failure instead of propagating to the caller.
            Result.failure(e)
        }
    }

    /**
     * Fetches the full home payload with the given size and keeps only hotMusic, so each call
     * repeats the same request as getHomeData.
     */
    suspend fun getHotMusic(size: Int = 10): Result<List<Music>> {
        return try {
            val response = musicApi.getHomeData(size)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data.hotMusic)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uses the same home request as getHotMusic but returns the newMusic list instead.
     */
    suspend fun getNewMusic(size: Int = 10): Result<List<Music>> {
        return try {
            val response = musicApi.getHomeData(size)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data.newMusic)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getRandomMusic(size: Int = 20): Result<List<Music>> {
        return try {
            val response = musicApi.getRandomMusic(size)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Paging values are passed through unchanged; current is the page number and starts at 1 by
     * default.
     */
    suspend fun searchMusic(keyword: String, current: Long = 1, size: Long = 20): Result<PageResponse<Music>> {
        return try {
            val response = musicApi.searchMusic(keyword, current, size)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "搜索失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getMusicDetail(id: Int): Result<Music> {
        return try {
            val response = musicApi.getMusicDetail(id)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "获取详情失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The success value is the Boolean the server returns for this filename, not a local playback
     * result.
     */
    suspend fun playMusic(filename: String): Result<Boolean> {
        return try {
            val response = musicApi.playMusic(filename)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "播放失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The singer list comes back as Music objects, not as a separate singer type.
     */
    suspend fun getSingerList(): Result<List<Music>> {
        return try {
            val response = musicApi.getSingers()
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSingerMusic(singer: String, current: Long = 1, size: Long = 20): Result<PageResponse<Music>> {
        return try {
            val response = musicApi.getSingerMusic(singer, current, size)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 在线搜索并入库
    suspend fun searchOnlineMusic(musicName: String, type: String): Result<Boolean> {
        return try {
            // A missing token fails before any network call. Only null is rejected here, so an
            // empty token string is still sent.
            val token = tokenManager.getAccessToken()
            if (token == null) {
                return Result.failure(Exception("请先登录"))
            }
            val platformCookie = tokenManager.getCookieByType(type)
            // A null or empty cookie for this platform stops the search, and the message names the
            // platform through getTypeName.
            if (platformCookie.isNullOrEmpty()) {
                return Result.failure(Exception("请先在设置中配置${getTypeName(type)}的Cookie"))
            }
            // The header key is the lowercased type, so type "QQ" produces the key "platform_qq".
            val headers = mapOf("platform_${type.lowercase()}" to platformCookie)
            // The access token travels in a Cookie-style value of the form access_token=<token>,
            // separate from the platform header map.
            val cookieHeader = "access_token=$token"
            val response = musicApi.searchOnlineMusic(cookieHeader, headers, musicName, type)
            // Unlike the other calls, success here depends only on isSuccess. A missing data field
            // is reported as true.
            if (response.isSuccess) {
                Result.success(response.data ?: true)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "搜索失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Matching ignores case, so "NetEase" finds the netease name. Any unknown type, for example
     * "migu", is returned exactly as passed.
     */
    private fun getTypeName(type: String): String {
        return when (type.lowercase()) {
            "netease" -> "网易云音乐"
            "qq" -> "QQ音乐"
            "kugou" -> "酷狗音乐"
            else -> type
        }
    }

    // 从 TokenManager 获取各平台 Cookie，构建 headers，键为 "platform_<平台>"
    private suspend fun buildPlatformCookieHeaders(platforms: List<String>): Map<String, String> {
        // Platforms with no stored cookie are skipped without error, so the map may be empty.
        // Names that differ only in case end up under one key, and the last one wins.
        val headers = mutableMapOf<String, String>()
        for (platform in platforms) {
            val cookie = tokenManager.getCookieByType(platform)
            if (!cookie.isNullOrEmpty()) {
                headers["platform_${platform.lowercase()}"] = cookie
            }
        }
        return headers
    }

    // 聚合搜索：Cookie header 携带 access_token，另附各平台 Cookie headers
    suspend fun platformSearch(keyword: String, platforms: List<String>): Result<List<PlatformSong>> {
        return try {
            val token = tokenManager.getAccessToken()
            if (token == null) {
                return Result.failure(Exception("请先登录"))
            }
            // Unlike searchOnlineMusic, missing platform cookies do not block the request.
            // getMissingCookiePlatforms can report them beforehand.
            val cookieHeaders = buildPlatformCookieHeaders(platforms)
            val cookieHeader = "access_token=$token"
            val response = musicApi.platformSearch(cookieHeader, cookieHeaders, keyword, platforms)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "搜索失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 聚合下载：Cookie header 携带 access_token，另附该平台 Cookie header
    suspend fun platformDownload(platform: String, songId: String, name: String): Result<Music> {
        return try {
            val token = tokenManager.getAccessToken()
            if (token == null) {
                return Result.failure(Exception("请先登录"))
            }
            // Builds headers for this one platform. If it has no cookie, an empty map is sent.
            val cookieHeaders = buildPlatformCookieHeaders(listOf(platform))
            val cookieHeader = "access_token=$token"
            val response = musicApi.platformDownload(cookieHeader, cookieHeaders, platform, songId, name)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "下载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 检查哪些平台未配置Cookie
    suspend fun getMissingCookiePlatforms(platforms: Set<String>): List<String> {
        // Uses the same null-or-empty test as buildPlatformCookieHeaders, so the platforms listed
        // here are exactly those left out of its headers. An empty set gives an empty list.
        val missing = mutableListOf<String>()
        for (platform in platforms) {
            val cookie = tokenManager.getCookieByType(platform)
            if (cookie.isNullOrEmpty()) {
                missing.add(platform)
            }
        }
        return missing
    }

    // 全量同步：拉取所有云端音乐并存入Room
    suspend fun fetchAndSaveAllMusic(): Result<Int> {
        return try {
            // An empty keyword with page 1 and size 9999 requests the catalogue as a single page.
            // Only the first 9999 records can arrive this way.
            val response = musicApi.searchMusic("", 1, 9999)
            if (response.isSuccess && response.data != null) {
                // Null records become an empty list. The table is then still cleared below,
                // leaving it empty.
                val musics = response.data.records ?: emptyList()
                val entities = musics.map { music ->
                    AllMusicEntity(
                        musicId = music.id ?: 0,
                        name = music.name,
                        singer = music.singer,
                        filename = music.filename,
                        remoteImg = music.remoteImg,
                        lyric = music.lyric,
                        imgs = music.imgs,
                        album = music.album
                    )
                }
                // 全量覆盖：先删后插
                allMusicDao.deleteAll()
                // Deleting runs before inserting, so tracks no longer on the server do not survive
                // a sync. The reported count is the number of mapped entities, not a value
                // returned by the DAO.
                allMusicDao.insertAll(entities)
                Result.success(entities.size)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "获取失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun getAllLocalMusic(): Flow<List<Music>> {
        // Each list emitted by the DAO is mapped field by field back to Music, with musicId
        // becoming id. Callers therefore receive the same model type as the network methods.
        return allMusicDao.getAllMusic().map { entities ->
            entities.map { e ->
                Music(
                    id = e.musicId,
                    name = e.name,
                    singer = e.singer,
                    album = e.album,
                    filename = e.filename,
                    remoteImg = e.remoteImg,
                    lyric = e.lyric,
                    imgs = e.imgs
                )
            }
        }
    }

    suspend fun getLocalMusicCount(): Int {
        // Reads the row count straight from the DAO, so it reflects the last completed sync.
        return allMusicDao.getCount()
    }
}
