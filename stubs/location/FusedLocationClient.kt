// Stand-in for Play-services' FusedLocationProviderClient: runs an API call at once against the
// device and hands back its task. The activity, API, options and settings are not used.
package location

import android.app.Activity
import android.content.Context
import api.ApiOptions
import api.ApiSettings
import call.ApiCall
import tasks.PendingTask
import tasks.TaskSource

class FusedLocationClient(
    private val context: Context,
    activity: Activity,
    api: String,
    options: ApiOptions,
    settings: ApiSettings
) {
    /** method is 0 for a read; reads and writes run alike here. */
    fun execute(method: Int, call: ApiCall): PendingTask {
        val source = TaskSource()
        try {
            call.remoteCall!!(context, source)
        } catch (error: Exception) {
            source.task.complete(null, error)
        }
        return source.task
    }

    companion object {
        const val locationApi = "LocationServices.API"
    }
}
