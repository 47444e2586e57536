package provider

import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import camera.CameraCore
import com.talvalio.reporter.camera.CameraActivity
import tasks.PendingTask
import tasks.TaskListener

/**
 * The camera screen's callbacks: the permission result, the failure of the location task and the
 * mapping of the initialised camera core to the shared camera provider.
 */
class CameraCallbacks(private val activity: CameraActivity) :
    ActivityResultCallback<Map<String, Boolean>>, TaskListener, (CameraCore) -> ProviderHolder {

    /**
     * Camera and location start only when every required permission was granted.
     */
    override fun onActivityResult(result: Map<String, Boolean>) {
        if (CameraActivity.REQUIRED_PERMISSIONS.all { result[it] == true }) {
            activity.startCamera()
            activity.requestLocation()
        } else {
            Toast.makeText(activity, "Izin kamera dan lokasi diperlukan", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A failed location request shows its error; a successful one is handled by LocationCallback.
     */
    override fun onComplete(task: PendingTask) {
        val error = task.exception ?: return
        Toast.makeText(activity, "Gagal mendapatkan lokasi: ${error.message}", Toast.LENGTH_SHORT).show()
    }

    override fun invoke(cameraCore: CameraCore): ProviderHolder {
        val holder = ProviderHolder.instance
        holder.cameraCore = cameraCore
        return holder
    }
}
