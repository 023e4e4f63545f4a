/*
 * Exercises GalleryDao through the app's real database, all under a 10-second timeout: the
 * observed list, replacement by id, deleteNotIn and deleteAll.
 */
package com.jalnedor.alhaider

import com.jalnedor.alhaider.data.local.entity.GalleryEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GalleryDaoTest {
    private fun item(id: String, title: String) = GalleryEntity(id, "http://img/$id", "art", title, "2026-12-16")

    @Test
    fun storesReplacesAndDeletesGalleryItems(): Unit = runBlocking {
        withTimeout(10_000) {
            val dao = (RuntimeEnvironment.getApplication() as AlHaiderApp).database.galleryDao()
            val all = dao.getAllGalleryItems()
            // produceIn collects the Flow into a channel as a child of this scope, so each change
            // can be received in turn. It must be cancelled later, or runBlocking would keep
            // waiting on the collector until the timeout.
            val emissions = all.produceIn(this)
            // The first emission is the current table, which is empty.
            assertEquals(emptyList<GalleryEntity>(), emissions.receive())

            dao.insertGalleryItems(listOf(item("a", "A"), item("b", "B")))
            // The order happens to match insertion here. Later checks compare sets because the
            // query has no ORDER BY.
            assertEquals(listOf(item("a", "A"), item("b", "B")), emissions.receive())
            emissions.cancel()

            // a is overwritten with title A2 and c is added, while b stays: REPLACE never removes
            // rows missing from the list.
            dao.insertGalleryItems(listOf(item("a", "A2"), item("c", "C")))
            // first() takes one snapshot and then stops collecting.
            assertEquals(setOf(item("a", "A2"), item("b", "B"), item("c", "C")), all.first().toSet())

            dao.deleteNotIn(listOf("a", "c"))
            assertEquals(setOf("a", "c"), all.first().map { it.id }.toSet())

            dao.deleteAll()
            assertEquals(emptyList<GalleryEntity>(), all.first())
        }
    }
}
