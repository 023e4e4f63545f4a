/*
 * Checks that app start writes a session log under the external files logs folder. It also checks
 * that a log over 10 MB found at start is replaced by one under 10 MB.
 */
package com.jalnedor.alhaider

import java.io.File
import java.io.RandomAccessFile
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Polls every 20 ms and fails with "timed out" after 10 seconds. The other test classes use it
 * too.
 */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

@RunWith(RobolectricTestRunner::class)
class AlHaiderAppTest {
    @Test
    fun startRecordsTheSessionLogAndDropsAnOversizedOne() {
        val app = RuntimeEnvironment.getApplication() as AlHaiderApp
        val log = File(app.getExternalFilesDir(null), "logs/app_session_logs.txt")
        // Robolectric already ran onCreate when it created the application, so no call is needed
        // for the first log.
        await { log.length() > 0 }

        // A sparse log over 10 MB, as an earlier session could leave it.
        RandomAccessFile(log, "rw").use { it.setLength(11L shl 20) }
        app.onCreate()
        await { log.length() in 1 until (10L shl 20) }
    }
}
