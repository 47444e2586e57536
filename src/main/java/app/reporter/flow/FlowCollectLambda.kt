/*
 * A single suspend callback whose behaviour is chosen by an integer kind fixed at construction.
 * Kinds 0 to 2 forward to flow plumbing: producing into a scope, running a ChannelFlowBase's own
 * collection, or emitting the argument to a collector. Kind 3 watches the pending upload table and
 * passes each list to the main activity. Any other kind runs a database call keyed by an upload's
 * id and then removes that upload's photo file. Kinds 3 and above ignore the invoke argument.
 */
package app.reporter.flow

import androidx.room.RoomSQLiteQuery
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.ui.main.MainActivity
import flows.MapLatestStep
import java.io.File
import kotlin.coroutines.EmptyCoroutineContext
import data.pendingupload.FailOrDeleteCallable
import data.pendingupload.PendingUploadDao
import data.pendingupload.PendingUploadQuery
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

class FlowCollectLambda : suspend (Any?) -> Unit {
    /**
     * Selects the branch in invoke; for example, ChannelFlowBase builds this with kind 1.
     */
    private val kind: Int
    private val first: Any?
    private val value: Any?

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        // This constructor leaves first null, so it only suits kinds 0 to 2. Branches 3 and above
        // cast first and need the three-argument form.
        this.first = null
        this.value = value
    }

    constructor(first: Any?, value: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.value = value
    }

    override suspend fun invoke(argument: Any?) {
        when (kind) {
            0 -> (value as ChannelBackedFlow).collectTo(argument as ProducerScope<Any?>)
            1 -> (value as ChannelFlowBase).flowCollect(argument as FlowCollector<Any?>)
            2 -> (value as FlowCollector<Any?>).emit(argument)
            3 -> {
                // Observes the pending uploads, newest first, handing each list to the activity
                val dao = first as PendingUploadDao
                val query = RoomSQLiteQuery.acquire("SELECT * FROM pending_uploads ORDER BY createdAt DESC", 0)
                // Room re-runs the query whenever pending_uploads changes, so a new list arrives
                // after each insert, update or delete on that table.
                val uploads = androidx.room.CoroutinesRoom.createFlow(
                    dao.database,
                    false,
                    arrayOf("pending_uploads"),
                    PendingUploadQuery(dao, query, 0)
                )
                val action = app.upload.ui.SubmitListAction(value as MainActivity)
                val step = MapLatestStep(action, null)
                // The latest-only stage is fused with a rendezvous channel and collected into a
                // discarding collector. All useful work therefore happens in the submit action,
                // and the emitted values themselves are dropped.
                FlowInternals.fuse(
                    LatestTransformFlow(step, uploads, EmptyCoroutineContext, Channel.BUFFERED, FlowInternals.SUSPEND),
                    null, Channel.RENDEZVOUS, FlowInternals.SUSPEND, 1
                ).collect(DiscardingCollector)
            }
            else -> {
                // Runs the id-based call for the upload, then removes its photo file
                val upload = value as PendingUpload
                val dao = AppDatabase.getInstance(first as MainActivity).pendingUploadDao()
                // The call runs inside a write transaction and finishes before the photo file is
                // touched.
                androidx.room.CoroutinesRoom.execute(dao.database, true, FailOrDeleteCallable(dao, upload.id, 1))
                val f = File(upload.filePath)
                // A missing file is skipped, and the result of delete is not checked.
                if (f.exists()) f.delete()
            }
        }
    }
}
