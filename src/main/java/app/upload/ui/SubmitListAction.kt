package app.upload.ui

import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.ui.main.MainActivity

/** The main screen's collect action: hands each list of uploads to the activity's adapter. */
class SubmitListAction(private val activity: MainActivity) : suspend (Any?) -> Unit {
    override suspend fun invoke(uploads: Any?) {
        @Suppress("UNCHECKED_CAST")
        activity.adapter.submitList(uploads as List<PendingUpload>)
    }
}
