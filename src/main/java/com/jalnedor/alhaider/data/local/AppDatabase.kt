/*
 * Declares the Room database with one table, gallery_items, at schema version 1 and with no
 * exported schema. galleryDao is the only way in.
 */
package com.jalnedor.alhaider.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.jalnedor.alhaider.data.local.dao.GalleryDao
import com.jalnedor.alhaider.data.local.entity.GalleryEntity

@Database(entities = [GalleryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun galleryDao(): GalleryDao
}
