// Stand-in for CameraX's resolver of the initialisation future: completes it with the camera
// core under the provider's lock; kind is not used.
package startup

import camera.CameraCore
import concurrent.FutureAdapter
import provider.ProviderHolder

class InitResolver(
    private val holder: ProviderHolder,
    kind: Int,
    private val cameraCore: CameraCore
) : (FutureAdapter<CameraCore>) -> Unit {
    override fun invoke(completer: FutureAdapter<CameraCore>) {
        synchronized(holder.lock) { completer.set(cameraCore) }
    }
}
