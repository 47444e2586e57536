// Stand-in for Play-services' getCurrentLocation call: reads the device LocationManager's last
// known GPS fix (null when there is none). Request, kind and token are not used.
package location

import android.content.Context
import android.location.LocationManager
import request.CurrentRequest
import support.TokenSource
import tasks.TaskSource

class LocationCall(request: CurrentRequest, kind: Int, token: TokenSource) : (Context, TaskSource) -> Unit {
    override fun invoke(context: Context, source: TaskSource) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        source.task.complete(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER), null)
    }
}
