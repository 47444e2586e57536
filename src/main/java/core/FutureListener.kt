package core

import camera.CaptureUseCase
import com.talvalio.reporter.camera.CameraActivity
import concurrent.FutureAdapter
import controls.TouchFocusListener
import kotlin.jvm.internal.Ref
import provider.ProviderHolder

/**
 * A listener of a finished future whose behaviour is picked by kind; only kind 26 is used: it binds
 * the camera of the provider that the future holds.
 */
class FutureListener(
    private val future: FutureAdapter<ProviderHolder>,
    private val kind: Int,
    private val activity: CameraActivity
) : Runnable {
    override fun run() {
        when (kind) {
            26 -> {
                // modeIndex is the flash mode (0 auto, 1 on, 2 off)
                val capture = CaptureUseCase(activity.modeIndex, activity.hdrEnabled)
                val camera = future.get().bindToLifecycle(activity, activity.cameraSelector, capture)
                activity.camera = camera
                activity.imageCapture = capture
                activity.exposureRange = camera.exposureRange
                activity.binding.previewView.setOnTouchListener(TouchFocusListener(Ref.FloatRef(), activity))
            }
        }
    }
}
