// Stand-in for CameraX's ProcessCameraProvider: the shared provider. On a plain device binding
// opens the selected lens; the lifecycle owner and the capture use case need no tracking.
package provider

import androidx.lifecycle.LifecycleOwner
import camera.CameraCore
import camera.CaptureUseCase
import camera.LensSelector
import concurrent.FutureAdapter
import core.BoundCamera

class ProviderHolder {
    val lock = Any()
    var initFuture: FutureAdapter<CameraCore>? = null
    var cameraCore: CameraCore? = null

    fun bindToLifecycle(owner: LifecycleOwner, selector: LensSelector, capture: CaptureUseCase) = BoundCamera(selector)

    companion object {
        @JvmField
        val instance = ProviderHolder()
    }
}
