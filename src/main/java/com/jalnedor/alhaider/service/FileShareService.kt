/*
 * Runs file downloads and uploads as a foreground service, reporting status in one notification
 * with id 9002. onCreate builds the share repository and enters the foreground before any work
 * arrives. onStartCommand reads the action and extras and then launches the matching handler on an
 * IO coroutine scope. Each handler shows progress by re-posting the notification through
 * updateNotification as the repository calls back, shows the final status, leaves the foreground
 * while keeping the notification, and stops itself with its own start id. onDestroy cancels the
 * scope, which ends any transfer still running.
 */
package com.jalnedor.alhaider.service

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.util.Log

import com.jalnedor.alhaider.MainActivity
import com.jalnedor.alhaider.R
import com.jalnedor.alhaider.repository.ChatShareRepository
import com.jalnedor.alhaider.utils.ServiceUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FileShareService : Service() {
    /**
     * SupervisorJob keeps one failed transfer from cancelling the others started in the same
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var shareRepository: ChatShareRepository

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        shareRepository = ChatShareRepository(this)
        // The service enters the foreground right away, before any transfer starts, with zero
        // progress.
        startForeground(9002, buildNotification(0, "Ready to share"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops in-flight coroutines once the service is destroyed, for example
        // after ACTION_CANCEL.
        scope.cancel()
    }

    private fun buildNotification(progress: Int, msg: String): android.app.Notification {
        val appName = getString(R.string.app_name)
        val intent = Intent(this, MainActivity::class.java)
        // SINGLE_TOP brings an existing MainActivity to the front on tap instead of stacking a new
        // one when it is already on top.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        
        return ServiceUtils.createNotification(
            this,
            "file_share_channel",
            appName,
            msg,
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT),
            progress
        )
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_DOWNLOAD -> {
                val url = intent.getStringExtra("file_url")
                val name = intent.getStringExtra("file_name")
                // A download request that lacks the URL or the name is dropped and nothing is
                // launched.
                if (url != null && name != null) {
                    scope.launch {
                        handleDownload(name, url, startId)
                    }
                }
            }
            ACTION_UPLOAD -> {
                val uri = intent.data
                val roomId = intent.getStringExtra("room_id")
                val name = intent.getStringExtra("file_name")
                val mime = intent.getStringExtra("mime_type")
                // An upload needs all four values: the data URI, room_id, file_name and mime_type.
                if (uri != null && roomId != null && name != null && mime != null) {
                    scope.launch {
                        handleUpload(name, uri, roomId, mime, startId)
                    }
                }
            }
            ACTION_CANCEL -> {
                // stopSelf with no id stops the service whatever other starts are pending.
                stopSelf()
            }
        }
        // If the process is killed, the service is not recreated to redo these commands.
        return START_NOT_STICKY
    }

    private suspend fun handleDownload(name: String, url: String, startId: Int) {
        updateNotification(this, getString(R.string.downloading_file, name), 0)
        val result = shareRepository.downloadFile(url, name) { prog ->
            updateNotification(this, getString(R.string.downloading_file, name), prog)
        }
        result.onSuccess {
            updateNotification(this, getString(R.string.download_complete, name), 100)
            Log.d("FileShareService", "Download success: ${it.absolutePath}")
        }.onFailure {
            // Failure is shown with progress -1, and success with 100.
            updateNotification(this, getString(R.string.download_failed, name), -1)
            Log.e("FileShareService", "Download failed", it)
        }
        // DETACH leaves the last notification on screen after the service leaves the foreground,
        // so the final status stays visible.
        stopForeground(STOP_FOREGROUND_DETACH)
        // Passing startId means the service stops only if this is its latest start request, so a
        // newer request still keeps it alive.
        stopSelf(startId)
    }

    private suspend fun handleUpload(name: String, uri: Uri, roomId: String, mime: String, startId: Int) {
        updateNotification(this, getString(R.string.uploading_file, name), 0)
        val result = shareRepository.uploadFile(uri, name) { prog ->
            updateNotification(this, getString(R.string.uploading_file, name), prog)
        }
        result.onSuccess {
            updateNotification(this, getString(R.string.upload_complete, name), 100)
            Log.d("FileShareService", "Upload success: $it")
        }.onFailure {
            updateNotification(this, getString(R.string.upload_failed, name), -1)
            Log.e("FileShareService", "Upload failed", it)
        }
        stopForeground(STOP_FOREGROUND_DETACH)
        stopSelf(startId)
    }

    companion object {
        const val ACTION_DOWNLOAD = "com.jalnedor.alhaider.action.DOWNLOAD"
        const val ACTION_UPLOAD = "com.jalnedor.alhaider.action.UPLOAD"
        const val ACTION_CANCEL = "com.jalnedor.alhaider.action.CANCEL"

        private fun updateNotification(service: FileShareService, msg: String, progress: Int) {
            // Posting goes through startForeground with the same id, which replaces the current
            // notification; exceptions are logged so a failed post never aborts the transfer.
            try {
                service.startForeground(9002, service.buildNotification(progress, msg))
            } catch (e: Exception) {
                Log.e("FileShareService", "Failed to update notification", e)
            }
        }
    }
}
