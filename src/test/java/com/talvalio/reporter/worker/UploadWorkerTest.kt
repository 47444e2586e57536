/*
 * Runs UploadWorker against local HTTP servers whose base URL is written into the worker's shared
 * preferences. The first test enqueues the worker through a synchronous test WorkManager while
 * MainActivity's list is open. Every round must leave no rows, no photos and an empty list, and
 * the server must receive each report once, in order. The other tests call doWork directly to show
 * two things: a failing follow-up request leaves the row UPLOADED, and a connection failure marks
 * the row FAILED, returns retry and is sent on the next run.
 */
package com.talvalio.reporter.worker

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.sun.net.httpserver.HttpServer
import com.talvalio.reporter.R
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.ui.main.MainActivity
import data.pendingupload.PendingUploadQuery
import data.pendingupload.SavePendingUploadCallable
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.UploadServer

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(context).pendingUploadDao()

    @Before
    fun clear() {
        // Clears on a joined thread because Room rejects main-thread queries by default.
        kotlin.concurrent.thread { dao.database.clearAllTables() }.join()
        // A fresh WorkManager for each test, as Robolectric gives each test a fresh application.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /**
     * commit() writes synchronously, so the next worker run reads this URL.
     */
    private fun pointAt(port: Int) = context.getSharedPreferences(UploadWorker.SETTINGS, Context.MODE_PRIVATE).edit()
        .putString(UploadWorker.SERVER_BASE_URL, "http://127.0.0.1:$port/").commit()

    private fun store(name: String): PendingUpload = runBlocking {
        // The photo is plain text rather than a JPEG, and the server checks compare this text
        // exactly.
        val photo = File(context.filesDir, "$name.jpg").apply { writeText("jpeg of $name") }
        val upload = PendingUpload(filePath = photo.path, latitude = -6.2, longitude = 106.8, phoneNumber = "0812",
            description = name, disasterType = "BANJIR")
        upload.copy(id = (CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, upload, 0)) as Long).toInt())
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows() = runBlocking {
        CoroutinesRoom.execute(dao.database, false, null,
            PendingUploadQuery(dao, RoomSQLiteQuery.acquire("SELECT * FROM pending_uploads", 0), 1)) as List<PendingUpload>
    }

    /**
     * Builds the worker outside WorkManager and calls doWork directly, so its Result can be
     * compared and no retry gets scheduled.
     */
    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<UploadWorker>(context).build().doWork() }

    /** Idles the main looper until done holds, for at most 10 s. */
    private fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun enqueuedWorkerUploadsReportsAndEmptiesTheOpenList() {
        // Port 0 lets the system pick a free port, which is read back through port().
        val server = UploadServer(0, File(context.cacheDir, "server"))
        pointAt(server.port())
        val list = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_uploads)
        val workManager = WorkManager.getInstance(context)
        // The list's refresh races the worker's last writes: a few rounds catch a delete the list never sees.
        val names = (1..5).flatMap { listOf("first$it", "second$it") }
        // Handles two reports per round over five rounds. Each round waits for both rows to show
        // in the list before enqueueing, so the list sees them before the worker removes them.
        for (pair in names.chunked(2)) {
            val stored = pair.map { store(it) }
            idleUntil { list.adapter!!.itemCount == 2 }
            val request = OneTimeWorkRequest.Builder(UploadWorker::class.java).build()
            workManager.enqueue(request)
            idleUntil { workManager.getWorkInfoById(request.id).get()!!.state.isFinished }
            assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get()!!.state)
            idleUntil { list.adapter!!.itemCount == 0 }
            assertEquals(0, list.adapter!!.itemCount)
            assertTrue(rows().isEmpty())
            assertFalse(stored.any { File(it.filePath).exists() })
        }
        server.stop()
        // Reports arrive in storage order within and across rounds, and each gets its own server
        // id: ten ids for ten names.
        assertEquals(names, server.reports.map { it.fields["description"] })
        assertEquals(names.map { "jpeg of $it" }, server.reports.map { it.photo.readText() })
        assertEquals(names.size, server.reports.map { it.id }.toSet().size)
    }

    @Test
    fun rowsStayUploadedWhenCleanupFails() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A POST gets success with report_id 41, and any other method gets 500, so every request
        // the worker sends after the upload fails.
        server.createContext("/") { exchange ->
            exchange.requestBody.readAllBytes()
            // body.length equals the byte count only because this JSON is ASCII.
            val (status, body) = if (exchange.requestMethod == "POST") 200 to """{"success":true,"message":"ok","report_id":41,"cleanup":true}"""
            else 500 to """{"success":false,"message":"down"}"""
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        pointAt(server.address.port)
        store("kept")
        // The failing later request does not fail the run: the result is success and the row stays
        // UPLOADED with the server's id.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        server.stop(0)
        assertEquals(listOf("UPLOADED" to 41), rows().map { it.status to it.serverReportId })
    }

    @Test
    fun failedUploadIsRetriedAndSentOnTheNextRun() {
        // Opens and at once closes a socket to obtain a port nothing listens on, so the first
        // upload cannot connect.
        val port = ServerSocket(0).use { it.localPort }
        pointAt(port)
        store("late")
        // A connection failure returns retry and records the row as FAILED with retryCount 1.
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(listOf("FAILED" to 1), rows().map { it.status to it.retryCount })

        // A server now listens on that port, and the next run sends the FAILED row and deletes it.
        val server = UploadServer(port, File(context.cacheDir, "server"))
        assertEquals(ListenableWorker.Result.success(), runWorker())
        server.stop()
        assertEquals(listOf("late"), server.reports.map { it.fields["description"] })
        assertTrue(rows().isEmpty())
    }
}
