// Stand-in for CameraX's Camera (its CameraControl and CameraInfo) on a plain device: keeps the
// focus action it was given and an exposure index clamped to its range.
package core

import android.util.Range
import camera.FocusMeteringAction
import camera.LensSelector

class BoundCamera(val lensSelector: LensSelector) {
    val exposureRange = Range(-3, 3)
    var exposureIndex = 0
        private set
    var focusAction: FocusMeteringAction? = null
        private set

    fun startFocusAndMetering(action: FocusMeteringAction) {
        focusAction = action
    }

    fun setExposureCompensationIndex(index: Int) {
        exposureIndex = exposureRange.clamp(index)
    }
}
