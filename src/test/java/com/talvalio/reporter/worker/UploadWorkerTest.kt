package com.talvalio.reporter.worker

import android.content.Context
import android.os.Looper
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.sun.net.httpserver.HttpServer
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.data.model.PendingUpload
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.UploadServer

@RunWith(RobolectricTestRunner::class)
class UploadWorkerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(context).pendingUploadDao()

    @Before
    fun clear() = kotlin.concurrent.thread { dao.database.clearAllTables() }.join()

    private fun pointAt(port: Int) = context.getSharedPreferences(UploadWorker.SETTINGS, Context.MODE_PRIVATE).edit()
        .putString(UploadWorker.SERVER_BASE_URL, "http://127.0.0.1:$port/").commit()

    private fun store(name: String): PendingUpload = runBlocking {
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

    private fun runWorker() = runBlocking { TestListenableWorkerBuilder<UploadWorker>(context).build().doWork() }

    @Test
    fun enqueuedWorkerUploadsReportsAndRemovesConfirmedOnes() {
        val server = UploadServer(0, File(context.cacheDir, "server"))
        pointAt(server.port())
        val first = store("first")
        val second = store("second")
        val request = OneTimeWorkRequest.Builder(UploadWorker::class.java).build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(request)
        val deadline = System.currentTimeMillis() + 10_000
        while (!workManager.getWorkInfoById(request.id).get()!!.state.isFinished && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        server.stop()
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get()!!.state)
        assertEquals(listOf("first", "second"), server.reports.map { it.fields["description"] })
        assertEquals(listOf("jpeg of first", "jpeg of second"), server.reports.map { it.photo.readText() })
        assertEquals(2, server.reports.map { it.id }.toSet().size)
        assertTrue(rows().isEmpty())
        assertFalse(File(first.filePath).exists() || File(second.filePath).exists())
    }

    @Test
    fun rowsStayUploadedWhenCleanupFails() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.requestBody.readAllBytes()
            val (status, body) = if (exchange.requestMethod == "POST") 200 to """{"success":true,"message":"ok","report_id":41,"cleanup":true}"""
            else 500 to """{"success":false,"message":"down"}"""
            exchange.sendResponseHeaders(status, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        pointAt(server.address.port)
        store("kept")
        assertEquals(ListenableWorker.Result.success(), runWorker())
        server.stop(0)
        assertEquals(listOf("UPLOADED" to 41), rows().map { it.status to it.serverReportId })
    }

    @Test
    fun failedUploadIsRetriedAndSentOnTheNextRun() {
        val port = ServerSocket(0).use { it.localPort }
        pointAt(port)
        store("late")
        assertEquals(ListenableWorker.Result.retry(), runWorker())
        assertEquals(listOf("FAILED" to 1), rows().map { it.status to it.retryCount })

        val server = UploadServer(port, File(context.cacheDir, "server"))
        assertEquals(ListenableWorker.Result.success(), runWorker())
        server.stop()
        assertEquals(listOf("late"), server.reports.map { it.fields["description"] })
        assertTrue(rows().isEmpty())
    }
}
