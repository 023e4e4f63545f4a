/*
 * One row of gallery_items. id is the key, and all five columns are non-null text.
 */
package com.jalnedor.alhaider.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gallery_items")
data class GalleryEntity(
    @PrimaryKey val id: String,
    val imageUrl: String,
    val category: String,
    val title: String,
    val date: String
)
