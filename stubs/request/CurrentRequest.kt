// Stand-in for Play-services' CurrentLocationRequest; the stand-in call reads the last GPS fix,
// so none of the settings are used.
package request

import android.os.WorkSource

class CurrentRequest(
    maxUpdateAgeMillis: Long,
    granularity: Int,
    priority: Int,
    durationMillis: Long,
    bypass: Boolean,
    throttleBehavior: Int,
    workSource: WorkSource,
    impersonation: Any?
)
