/*
 * Concrete database class that Room.databaseBuilder loads by name (AppDatabase plus _Impl). On
 * first open it creates gallery_items and Room's master table. It hands out one lazily built
 * GalleryDao_Impl. It tells the invalidation tracker to watch gallery_items, so Flow queries from
 * the DAO run again after writes.
 */
package com.jalnedor.alhaider.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.jalnedor.alhaider.data.local.dao.GalleryDao
import com.jalnedor.alhaider.data.local.dao.GalleryDao_Impl

import kotlin.reflect.KClass

// Written by hand in the form of Room's generated code, as no Room processor runs in this build.
public class AppDatabase_Impl : AppDatabase() {
  /**
   * One DAO per database instance, built on the first galleryDao call.
   */
  private val _galleryDao: Lazy<GalleryDao> = lazy {
    GalleryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version, 1, must equal the one in @Database on AppDatabase. Both hash strings equal the
    // one written into room_master_table below, so the identity Room checks on open matches.
    return object : RoomOpenDelegate(1, "gallery_items_v1", "gallery_items_v1") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // The columns mirror GalleryEntity's five non-null String fields. id as primary key is
        // what lets REPLACE inserts overwrite an existing row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `gallery_items` (`id` TEXT NOT NULL, `imageUrl` TEXT NOT NULL, `category` TEXT NOT NULL, `title` TEXT NOT NULL, `date` TEXT NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'gallery_items_v1')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `gallery_items`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Attaches the invalidation tracker to the opened connection. getAllGalleryItems' Flow
        // relies on it to emit again after inserts and deletes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /**
       * Accepts whatever schema an existing file holds, without comparing columns.
       */
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult = ValidationResult(true, null)
    }
  }

  /**
   * gallery_items is the only table tracked, so only writes to it wake observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, emptyMap(), emptyMap(), "gallery_items")

  public override fun clearAllTables() {
    // false because no table here has foreign keys to defer.
    super.performClear(false, "gallery_items")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mapOf(GalleryDao::class to GalleryDao_Impl.getRequiredConverters())

  public override fun galleryDao(): GalleryDao = _galleryDao.value
}
