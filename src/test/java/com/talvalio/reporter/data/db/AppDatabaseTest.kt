/*
 * Exercises the pending_uploads table through Room's generated callables, each run by
 * CoroutinesRoom.execute on the singleton database. A single row is walked through insert, save,
 * status change, marking uploaded, failure and deletion, and is read back by id after each step.
 * The test then opens a second database on the same file and checks it against
 * PendingUploadOpenHelper's schema validation.
 */
package com.talvalio.reporter.data.db

import androidx.room.CoroutinesRoom
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import com.talvalio.reporter.data.model.PendingUpload
import data.pendingupload.FailOrDeleteCallable
import data.pendingupload.MarkUploadedCallable
import data.pendingupload.PendingUploadOpenHelper
import data.pendingupload.PendingUploadQuery
import data.pendingupload.SavePendingUploadCallable
import data.pendingupload.UpdateStatusCallable
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val dao = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).pendingUploadDao()

    /**
     * Builds a one-argument query, binds the id and runs PendingUploadQuery outside a transaction;
     * a missing row comes back as null.
     */
    private suspend fun byId(id: Int): PendingUpload? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM pending_uploads WHERE id = ?", 1)
        query.bindLong(1, id.toLong())
        return CoroutinesRoom.execute(dao.database, false, null, PendingUploadQuery(dao, query, 2)) as PendingUpload?
    }

    @Test
    fun storesReadsAndChangesAnUpload() = runBlocking {
        val upload = PendingUpload(filePath = "/p.jpg", latitude = -6.2, longitude = 106.8, phoneNumber = "0812",
            description = "banjir", disasterType = "BANJIR")
        // The insert returns the new row id as a Long, and the stored row equals the input with
        // that id filled in.
        val id = (CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, upload, 0)) as Long).toInt()
        assertEquals(upload.copy(id = id), byId(id))

        // Saving again with 1 instead of 0 changes the existing row rather than adding a new one,
        // as the read-back below shows.
        CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, upload.copy(id = id, description = "x"), 1))
        CoroutinesRoom.execute(dao.database, true, UpdateStatusCallable(dao, "UPLOADING", id))
        assertEquals("x" to "UPLOADING", byId(id)!!.let { it.description to it.status })
        CoroutinesRoom.execute(dao.database, true, MarkUploadedCallable(dao, 77, true, id))
        assertEquals(Triple("UPLOADED", 77, true), byId(id)!!.let { Triple(it.status, it.serverReportId, it.serverConfirmed) })
        // With 0 the callable marks the row FAILED and raises retryCount to 1; with 1 the same
        // callable deletes the row.
        CoroutinesRoom.execute(dao.database, true, FailOrDeleteCallable(dao, id, 0))
        assertEquals("FAILED" to 1, byId(id)!!.let { it.status to it.retryCount })
        CoroutinesRoom.execute(dao.database, true, FailOrDeleteCallable(dao, id, 1))
        assertNull(byId(id))

        // Opens a second instance on the same file name, which is closed at the end so its
        // connection does not outlive the test.
        val reopened = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "disaster_reporter.db")
            .build() as AppDatabase_Impl
        assertTrue(PendingUploadOpenHelper(reopened).onValidateSchema(reopened.openHelper.writableDatabase).isValid)
        reopened.close()
    }
}
