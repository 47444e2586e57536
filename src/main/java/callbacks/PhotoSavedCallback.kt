package callbacks

import android.content.Intent
import android.location.Location
import android.widget.Toast
import camera.ImageSavedCallback
import com.talvalio.reporter.camera.CameraActivity
import com.talvalio.reporter.ui.form.ReportFormActivity
import java.io.File

/**
 * A capture callback whose behaviour is picked by kind; only kind 12 is used: a saved photo opens
 * the report form with its path and position. flag is not used.
 */
class PhotoSavedCallback(
    private val photoFile: File,
    private val activity: CameraActivity,
    private val location: Location,
    private val kind: Int,
    flag: Boolean
) : ImageSavedCallback {
    override fun onImageSaved() {
        when (kind) {
            12 -> {
                val intent = Intent(activity, ReportFormActivity::class.java)
                intent.putExtra("photo_path", photoFile.absolutePath)
                intent.putExtra("latitude", location.latitude)
                intent.putExtra("longitude", location.longitude)
                activity.startActivity(intent)
            }
        }
    }

    override fun onError(error: Exception) {
        Toast.makeText(activity, "Gagal menyimpan foto: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
