/*
 * Toggles hdrEnabled on a long press, shows the new state in a toast and restarts the camera;
 * returning true consumes the long press, so no click follows it.
 */
package controls

import android.view.View
import android.widget.Toast

import com.talvalio.reporter.camera.CameraActivity

class HdrLongClickListener(val activity: CameraActivity) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        activity.hdrEnabled = !activity.hdrEnabled
        val status = if (activity.hdrEnabled) "ON" else "OFF"
        Toast.makeText(activity, "HDR: $status", Toast.LENGTH_SHORT).show()
        activity.startCamera() // Rebind to apply HDR
        return true
    }
}
