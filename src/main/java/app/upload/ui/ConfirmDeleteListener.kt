/*
 * Runs the delete step for one upload when the dialog's confirm button is pressed. It launches
 * that step in the activity's lifecycle scope, so the step is cancelled if the activity is
 * destroyed.
 */
package app.upload.ui

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.ui.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Listener untuk tombol "Hapus" di dialog konfirmasi.
 */
class ConfirmDeleteListener(
    private val activity: MainActivity,
    private val upload: PendingUpload
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.lifecycleScope.launch {
            // The dialog and the button index are ignored. Only the upload captured at
            // construction is acted on.
            app.reporter.flow.FlowCollectLambda(activity, upload, 4).invoke(null)
        }
    }
}
