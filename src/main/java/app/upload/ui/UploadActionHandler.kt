/*
 * Serves as the adapter's per-row click callback, with its behaviour fixed by the action type
 * given at construction. Type 0 turns a tapped upload into a launch of the report form. Any other
 * type shows a confirmation dialog, and the upload is deleted only if the user then presses its
 * positive button.
 */
package app.upload.ui

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.ui.form.ReportFormActivity
import com.talvalio.reporter.ui.main.MainActivity

/**
 * Handler untuk klik item / tombol hapus di adapter.
 *
 * actionType 0 membuka formulir laporan, nilai lain menampilkan dialog konfirmasi hapus.
 */
class UploadActionHandler(
    private val activity: MainActivity,
    private val actionType: Int
) : (PendingUpload) -> Unit {
    override fun invoke(upload: PendingUpload) {
        when (actionType) {
            0 -> {
                val intent = Intent(activity, ReportFormActivity::class.java)
                // The form receives only the upload's id, under the "report_id" extra, rather than
                // the upload object itself.
                intent.putExtra("report_id", upload.id)
                activity.startActivity(intent)
            }
            else -> {
                AlertDialog.Builder(activity)
                    .setTitle("Hapus Laporan")
                    .setMessage("Apakah Anda yakin ingin menghapus laporan ini?")
                    .setPositiveButton("Hapus", ConfirmDeleteListener(activity, upload))
                    .setNegativeButton("Batal", null)
                    .create()
                    .show()
            }
        }
    }
}
