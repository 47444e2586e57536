/*
 * Reads the pending_uploads row whose id is the activity's reportId through Room and, if found,
 * copies it into the activity's fields and form views. Status "FAILED" labels the submit button
 * for resending, and any other status labels it for saving changes. Status "UPLOADED" also hides
 * the button and locks the description, the photo button and the three type chips. When no row
 * exists, the form is left as it was.
 */
package app.reporter.submit

import android.os.CancellationSignal
import android.view.View
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.ui.form.ReportFormActivity
import data.pendingupload.PendingUploadQuery

/** Loads the stored upload with the activity's report id and fills the form with it. */
suspend fun ReportFormActivity.loadPendingUploadCoroutine() {
    val dao = AppDatabase.getInstance(applicationContext).pendingUploadDao()
    // The second argument is the number of bind parameters; bind indexes start at 1.
    val query = RoomSQLiteQuery.acquire("SELECT * FROM pending_uploads WHERE id = ?", 1)
    query.bindLong(1, reportId.toLong())
    val signal = CancellationSignal()
    // false runs the query outside a transaction; the signal lets Room cancel the query if the
    // calling coroutine is cancelled.
    val upload = CoroutinesRoom.execute(dao.database, false, signal, PendingUploadQuery(dao, query, 2)) as PendingUpload?
    if (upload != null) {
        photoPath = upload.filePath
        latitude = upload.latitude
        longitude = upload.longitude
        disasterType = upload.disasterType
        // The four fields are set before these calls, so anything these calls read from them comes
        // from the loaded row.
        showPhotoAndLocation()
        checkDisasterChip()

        // The false flag sets the text without filtering, so the number dropdown does not open.
        binding.etPhoneNumber.setText(upload.phoneNumber, false)
        binding.description.setText(upload.description)
        binding.btnSubmit.text =
            if (upload.status == "FAILED") {
                "🔄 Kirim Ulang Laporan"
            } else {
                "💾 Simpan Perubahan"
            }

        if (upload.status == "UPLOADED") {
            binding.btnSubmit.visibility = View.GONE
            binding.description.isEnabled = false
            binding.photoButton.isEnabled = false
            binding.chipLongsor.isClickable = false
            binding.chipBanjir.isClickable = false
            binding.chipKebakaran.isClickable = false
        }
    }
}
