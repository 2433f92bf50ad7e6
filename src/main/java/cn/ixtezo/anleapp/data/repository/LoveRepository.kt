/*
 * Turns favourite and collection API calls into Result values. A network exception or an
 * unsuccessful response becomes a failure whose message is msg, then message, then a fixed
 * fallback text. The paged and collection-name calls also treat missing data as a failure, while
 * the add and delete calls fill in a default.
 */
package cn.ixtezo.anleapp.data.repository

import cn.ixtezo.anleapp.data.api.LoveApi
import cn.ixtezo.anleapp.data.model.Love
import cn.ixtezo.anleapp.data.model.MusicAndLoveDTO
import cn.ixtezo.anleapp.data.model.PageResponse
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped to the application component, so one instance serves every caller.
 */
@Singleton
class LoveRepository @Inject constructor(
    private val loveApi: LoveApi
) {
    suspend fun addLove(love: Love): Result<String> {
        return try {
            val response = loveApi.addLove(love)
            if (response.isSuccess) {
                // Null data on success yields a fixed success message instead of a failure.
                Result.success(response.data ?: "收藏成功")
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "收藏失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteLove(love: Love): Result<Int> {
        return try {
            // Sends the whole Love object, while deleteLoveById sends only an id; both map null
            // data to 0.
            val response = loveApi.deleteLove(love)
            if (response.isSuccess) {
                Result.success(response.data ?: 0)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "取消收藏失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteLoveById(id: Int): Result<Int> {
        return try {
            val response = loveApi.deleteLoveById(id)
            if (response.isSuccess) {
                Result.success(response.data ?: 0)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "删除失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * collectionName 为 null 时查询该用户全部合集
     */
    suspend fun getLoveByPage(userId: Int, collectionName: String?, pageNo: Long, pageSize: Long): Result<PageResponse<MusicAndLoveDTO>> {
        return try {
            // The query object carries only userId and collectionName; every other Love field is
            // null.
            val response = loveApi.findLoveByPage(Love(userId = userId, collectionName = collectionName), pageNo, pageSize)
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getCollectionNames(userId: Int): Result<List<String>> {
        return try {
            val response = loveApi.getCollectionNames(userId)
            // An empty list counts as success; only missing data fails.
            if (response.isSuccess && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.msg ?: response.message ?: "加载合集失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
