/*
 * Keeps gallery items in the gallery_items table of a Room database and reads them back as domain
 * entities. Inserts, full deletes and deletions outside a given id set run as suspending,
 * non-read-only calls through performSuspending on the shared database. The insert adapter and the
 * read mapping both handle the same five text columns: id, imageUrl, category, title and date.
 * Reads are exposed as a Flow tied to the gallery_items table, so any write made through these
 * methods causes observers to get a fresh list.
 */
package com.jalnedor.alhaider.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.jalnedor.alhaider.data.local.entity.GalleryEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class GalleryDao_Impl(
  __db: RoomDatabase,
) : GalleryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfGalleryEntity: EntityInsertAdapter<GalleryEntity>
  init {
    this.__db = __db
    // The adapter is built once and reused for every insert; OR REPLACE makes a row that clashes
    // on a unique key overwrite the stored one instead of failing the batch.
    this.__insertAdapterOfGalleryEntity = object : EntityInsertAdapter<GalleryEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `gallery_items` (`id`,`imageUrl`,`category`,`title`,`date`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GalleryEntity) {
        // Bind indexes are 1-based and must follow the column order of the INSERT text above.
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.imageUrl)
        statement.bindText(3, entity.category)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.date)
      }
    }
  }

  /**
   * The whole list is passed to the adapter in one call on a single connection.
   */
  public override suspend fun insertGalleryItems(items: List<GalleryEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGalleryEntity.insert(_connection, items)
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM gallery_items"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override fun getAllGalleryItems(): Flow<List<GalleryEntity>> {
    val _sql: String = "SELECT * FROM gallery_items"
    // The flow is registered on gallery_items, so it runs the query again after any change to that
    // table and emits a new list each time.
    return createFlow(__db, false, arrayOf("gallery_items")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        // Each stepped row becomes one entity; no rows gives an empty list.
        buildList {
          while (_stmt.step()) {
            val _item: GalleryEntity
            val _tmpId: String
            _tmpId = _stmt.getText(_columnIndexOfId)
            val _tmpImageUrl: String
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
            val _tmpCategory: String
            _tmpCategory = _stmt.getText(_columnIndexOfCategory)
            val _tmpTitle: String
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
            val _tmpDate: String
            _tmpDate = _stmt.getText(_columnIndexOfDate)
            _item = GalleryEntity(_tmpId,_tmpImageUrl,_tmpCategory,_tmpTitle,_tmpDate)
            add(_item)
          }
        }
      }
    }
  }

  public override suspend fun deleteNotIn(ids: List<String>): Unit = performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM gallery_items WHERE id NOT IN (")
    // Placeholders match the list size, so ids ["a","b","c"] give NOT IN (?,?,?), bound below at
    // indexes 1, 2 and 3.
    appendPlaceholders(_stringBuilder, ids.size)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      for (_item: String in ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are listed because every column is read and written as plain text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
