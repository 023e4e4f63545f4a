/*
 * Room access to gallery_items: an upsert by id for a list, delete everything, delete every row
 * whose id is outside a kept list, and an observed list of all rows.
 */
package com.jalnedor.alhaider.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalnedor.alhaider.data.local.entity.GalleryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GalleryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGalleryItems(items: List<GalleryEntity>)

    @Query("DELETE FROM gallery_items")
    suspend fun deleteAll()

    @Query("SELECT * FROM gallery_items")
    fun getAllGalleryItems(): Flow<List<GalleryEntity>>

    /**
     * An empty ids list makes NOT IN () true for every row, so all rows go.
     */
    @Query("DELETE FROM gallery_items WHERE id NOT IN (:ids)")
    suspend fun deleteNotIn(ids: List<String>)
}
