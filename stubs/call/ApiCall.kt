// Stand-in for Play-services' TaskApiCall and its Builder (one class): the remote call to run.
package call

import android.content.Context
import feature.ApiFeature
import tasks.TaskSource

class ApiCall() {
    var autoResolve = false
    var remoteCall: ((Context, TaskSource) -> Unit)? = null
    var methodKey = 0
    var features: Array<ApiFeature>? = null

    constructor(builder: ApiCall, features: Array<ApiFeature>?, autoResolve: Boolean, methodKey: Int) : this() {
        remoteCall = builder.remoteCall
        this.features = features
        this.autoResolve = autoResolve
        this.methodKey = methodKey
    }
}
