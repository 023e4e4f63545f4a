/*
 * Starts a background task that sends the device log into a file in the app's external files
 * folder, deleting that file first once it is past the size cap.
 */
package com.jalnedor.alhaider.utils

import android.util.Log
import com.jalnedor.alhaider.AlHaiderApp
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LogHelper {
    fun startLogging(app: AlHaiderApp) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val logDir = File(app.getExternalFilesDir(null), "logs")
                if (!logDir.exists()) {
                    logDir.mkdirs()
                }
                
                val logFile = File(logDir, "app_session_logs.txt")
                
                // Limit log size to 10MB
                if (logFile.exists() && logFile.length() > 10 * 1024 * 1024) {
                    logFile.delete()
                }
                
                Log.d("LogHelper", "Starting log recording to: ${logFile.absolutePath}")
                
                // This starts the logcat process
                Runtime.getRuntime().exec("logcat -v time -f ${logFile.absolutePath} *:D")
                
            } catch (e: Exception) {
                // Any failure here is only logged and never reaches the caller.
                Log.e("LogHelper", "Failed to start log recording", e)
            }
        }
    }
}
