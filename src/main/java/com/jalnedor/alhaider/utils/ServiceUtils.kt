/*
 * Builds a notification for a low-importance channel and registers that channel on every call,
 * naming the channel after the title.
 */
package com.jalnedor.alhaider.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context

object ServiceUtils {
    /** A progress of 0..100 shows a bar, a negative one none. */
    fun createNotification(
        context: Context, channelId: String, title: String, text: String, contentIntent: PendingIntent, progress: Int
    ): Notification {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Registering an existing channel id again does not change its importance, so calling this
        // for each update keeps the first settings.
        notificationManager.createNotificationChannel(NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_LOW))
        val builder = Notification.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
        if (progress >= 0) {
            // Determinate bar out of 100; for example 40 fills it to forty percent.
            builder.setProgress(100, progress, false)
        }
        return builder.build()
    }
}
