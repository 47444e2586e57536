package tasks

import com.talvalio.reporter.camera.CameraActivity

/**
 * A task on the camera screen whose behaviour is picked by kind; only kind 2 is used: it clears
 * the white foreground that the shutter sets as a flash effect.
 */
class ActivityTask(
    private val kind: Int,
    private val activity: CameraActivity
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> activity.binding.previewView.foreground = null
        }
    }
}
