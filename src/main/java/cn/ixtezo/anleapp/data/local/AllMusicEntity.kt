/*
 * Stores a local copy of the full music catalogue keyed by musicId. Its DAO streams the rows in id
 * order, bulk-writes them, clears the table and counts rows.
 */
package cn.ixtezo.anleapp.data.local

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * 云端全部音乐的本地副本（离线使用）
 */
@Entity(tableName = "all_music")
data class AllMusicEntity(
    @PrimaryKey val musicId: Int,
    val name: String?,
    val singer: String?,
    val filename: String?,
    val remoteImg: String?,
    val lyric: String?,
    val imgs: String?,
    val album: String?
)

@Dao
interface AllMusicDao {
    @Query("SELECT * FROM all_music ORDER BY musicId")
    fun getAllMusic(): Flow<List<AllMusicEntity>>

    /**
     * When a musicId already exists, the new row overwrites it, so re-inserting the catalogue
     * refreshes entries instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(musics: List<AllMusicEntity>)

    @Query("DELETE FROM all_music")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM all_music")
    suspend fun getCount(): Int
}
