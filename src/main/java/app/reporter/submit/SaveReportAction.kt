/*
 * Saves a field report from the form screen and queues it for upload. First the phone number,
 * description and location are written into the photo file's metadata. Next, a pending upload row
 * is inserted for a new report, or the existing row is updated. Finally, a network-bound upload
 * job is enqueued. On success a toast is shown and the activity closes. Any exception shows the
 * error instead and turns the submit button back on.
 */
package app.reporter.submit

import android.os.CancellationSignal
import android.widget.Toast
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.ui.form.ReportFormActivity
import com.talvalio.reporter.worker.UploadWorker
import java.util.concurrent.TimeUnit
import data.pendingupload.PendingUploadQuery
import data.pendingupload.SavePendingUploadCallable
import support.PhotoMetadata

/** Saves the report with the chosen phone number and description; see [SaveReportAction]. */
suspend fun ReportFormActivity.saveReport(phoneNumber: String, description: String) =
    SaveReportAction(this, phoneNumber, description).run()

/**
 * Holds only the typed form values for one save. run reads everything else from the activity at
 * call time: photo path, coordinates, report id and disaster type.
 */
class SaveReportAction(
    private val activity: ReportFormActivity,
    private val phoneNumber: String,
    private val description: String
) {
    suspend fun run() {
        try {
            val photoFile = java.io.File(activity.photoPath)
            // The provider string only labels the Location; just latitude and longitude are set on
            // it.
            val loc = android.location.Location("fieldreport").apply {
                latitude = activity.latitude
                longitude = activity.longitude
            }
            // Metadata is written before any database work, so a failure here leaves the queue
            // unchanged and goes straight to the catch block.
            PhotoMetadata.write(photoFile, phoneNumber, description, loc)

            val db = AppDatabase.getInstance(activity.applicationContext)
            val dao = db.pendingUploadDao()

            // A reportId of -1 marks a new report; any other value is used as the id of the row to
            // edit.
            if (activity.reportId == -1) {
                // Mode CREATE
                val upload = com.talvalio.reporter.data.model.PendingUpload(
                    filePath = activity.photoPath,
                    latitude = activity.latitude,
                    longitude = activity.longitude,
                    phoneNumber = phoneNumber,
                    description = description,
                    disasterType = activity.disasterType
                )
                // The insert runs in a transaction; fields not passed take the PendingUpload
                // constructor defaults.
                CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, upload, 0))
            } else {
                // Mode EDIT
                val query = RoomSQLiteQuery.acquire("SELECT * FROM pending_uploads WHERE id = ?", 1)
                // Fills the single placeholder; the query was acquired with one argument slot for
                // this.
                query.bindLong(1, activity.reportId.toLong())
                val existing = CoroutinesRoom.execute(
                    dao.database,
                    false,
                    CancellationSignal(),
                    PendingUploadQuery(dao, query, 2)
                ) as com.talvalio.reporter.data.model.PendingUpload?
                if (existing != null) {
                    // Path and coordinates come from the stored row. Status goes back to PENDING
                    // and the retry count back to zero.
                    val updated = existing.copy(
                        phoneNumber = phoneNumber,
                        description = description,
                        disasterType = activity.disasterType,
                        status = "PENDING",
                        retryCount = 0
                    )
                    CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, updated, 1))
                }
            }

            // Trigger upload
            val workRequest = OneTimeWorkRequest.Builder(UploadWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000L, TimeUnit.MILLISECONDS)
                .build()
            // The unique name contains the current time in milliseconds, so each save normally
            // starts its own chain rather than appending to an earlier one. The retry backoff
            // starts at 10 seconds and grows exponentially.
            WorkManager.getInstance(activity.applicationContext)
                .enqueueUniqueWork("upload_${System.currentTimeMillis()}", ExistingWorkPolicy.APPEND, workRequest)

            Toast.makeText(activity, "✅ Laporan disimpan ke antrian", Toast.LENGTH_LONG).show()
            activity.finish()
        } catch (e: Exception) {
            // Any exception from the metadata, database or WorkManager steps ends here, and the
            // activity stays open.
            Toast.makeText(activity, "❌ Gagal menyimpan: ${e.message}", Toast.LENGTH_LONG).show()
            // Re-enables the button and restores its label so the user can submit again.
            activity.binding.btnSubmit.isEnabled = true
            activity.binding.btnSubmit.text = "Kirim Laporan"
        }
    }
}
