/*
 * Drives FileShareService under Robolectric against the share server, run as a separate JDK
 * process on localhost:8080. Each transfer test starts the service with an action intent, waits
 * until it stops itself, then reads the text of its last foreground notification. The upload test
 * takes the stored address from the service's log and downloads it back to compare bytes. The
 * other tests check the notification text, whether the service stopped, and what a missing extra
 * or cancel does.
 */
package com.jalnedor.alhaider

import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.jalnedor.alhaider.service.FileShareService
import java.io.File
import java.net.Socket
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FileShareServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * create() and then startCommand(0, 1) deliver the intent with start id 1, which is why the
     * tests expect stopSelfId 1.
     */
    private fun start(action: String, extras: Intent.() -> Unit = {}): FileShareService {
        val intent = Intent(app, FileShareService::class.java).setAction(action).apply(extras)
        return Robolectric.buildService(FileShareService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Only the latest foreground notification is read, so the text reflects the last update.
     */
    private fun text(service: FileShareService) =
        shadowOf(service).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun finalText(service: FileShareService): String {
        // The transfer finishes asynchronously. Until the service calls stopSelf, the notification
        // may not hold the result yet.
        await { shadowOf(service).isStoppedBySelf }
        return text(service)
    }

    @Test
    fun readyNotificationOpensMainActivity() {
        // No start command, so the notification checked is the one posted during create().
        val service = Robolectric.buildService(FileShareService::class.java).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals(9002, shadowOf(service).lastForegroundNotificationId)
        assertEquals("file_share_channel", notification.channelId)
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ready to share", text(service))

        // Under Robolectric, sending the PendingIntent only records the activity start on the
        // shadow application, where nextStartedActivity finds it.
        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        // setup() takes the activity through create, start and resume. Opened from the
        // notification, it must not finish itself.
        assertFalse(Robolectric.buildActivity(MainActivity::class.java, opened).setup().get().isFinishing)
    }

    @Test
    fun uploadedFileDownloadsAgainWithTheSameBytes() {
        // 100,000 bytes cycling through every byte value, so a lost or reordered chunk fails the
        // final comparison.
        val bytes = ByteArray(100_000) { it.toByte() }
        val source = File(app.cacheDir, "photo.jpg").apply { writeBytes(bytes) }
        val upload = start(FileShareService.ACTION_UPLOAD) {
            data = Uri.fromFile(source)
            putExtra("room_id", "room1").putExtra("file_name", "photo.jpg").putExtra("mime_type", "image/jpeg")
        }
        assertEquals(app.getString(R.string.upload_complete, "photo.jpg"), finalText(upload))
        assertEquals(1, shadowOf(upload).stopSelfId)
        // The service logs "Upload success: " plus the address under the tag FileShareService. The
        // last entry gives the URL to download.
        val address = ShadowLog.getLogsForTag("FileShareService").last().msg.removePrefix("Upload success: ")

        // A different name, so the check below reads the downloaded copy, not the source in
        // cacheDir.
        val download = start(FileShareService.ACTION_DOWNLOAD) { putExtra("file_url", address).putExtra("file_name", "copy.jpg") }
        assertEquals(app.getString(R.string.download_complete, "copy.jpg"), finalText(download))
        assertArrayEquals(bytes, File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "copy.jpg").readBytes())
    }

    @Test
    fun downloadOfAFileTheServerLacksFails() {
        // The test server answers 404 for a name it holds no file for.
        val service = start(FileShareService.ACTION_DOWNLOAD) { putExtra("file_url", "${server}none").putExtra("file_name", "none") }
        assertEquals(app.getString(R.string.download_failed, "none"), finalText(service))
        assertEquals(1, shadowOf(service).stopSelfId)
    }

    @Test
    fun intentMissingAnExtraStartsNoTransfer() {
        // file_name is left out.
        val service = start(FileShareService.ACTION_DOWNLOAD) { putExtra("file_url", "${server}none") }
        // A fixed wait, because a service that starts nothing has no stop to await. The assertions
        // only show that nothing happened within that half second.
        Thread.sleep(500)
        assertFalse(shadowOf(service).isStoppedBySelf)
        assertEquals("Ready to share", text(service))
    }

    @Test
    fun cancelStopsTheService() {
        // Cancel stops the service within the start command, so no waiting is needed.
        assertTrue(shadowOf(start(FileShareService.ACTION_CANCEL)).isStoppedBySelf)
    }

    companion object {
        /**
         * The trailing slash lets names be appended directly.
         */
        private const val server = "http://localhost:8080/"
        private lateinit var process: Process

        @JvmStatic
        @BeforeClass
        fun startServer() {
            val java = System.getProperty("java.home") + "/bin/java"
            val folder = Files.createTempDirectory("share").toString()
            // Launches the server source with the JVM running the tests. The relative path needs
            // the working directory to be the folder holding stubs. A new temporary folder means
            // each run starts with no stored files.
            process = ProcessBuilder(java, "stubs/FileShareServer.java", "8080", folder).start()
            // Ready once a socket connect succeeds.
            await { runCatching { Socket("localhost", 8080).close() }.isSuccess }
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = process.destroy()
    }
}
