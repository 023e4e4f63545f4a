/*
 * Application object for the whole process: it owns the app's single Room database, opened lazily,
 * and starts session logging in onCreate.
 */
package com.jalnedor.alhaider

import android.app.Application
import androidx.room.Room
import com.jalnedor.alhaider.data.local.AppDatabase
import com.jalnedor.alhaider.utils.LogHelper

class AlHaiderApp : Application() {
    /**
     * The database file is only opened on the first read of this property, for example when a test
     * asks for galleryDao.
     */
    val database: AppDatabase by lazy {
        Room.databaseBuilder(this, AppDatabase::class.java, "alhaider.db").build()
    }

    override fun onCreate() {
        super.onCreate()
        LogHelper.startLogging(this)
    }
}
