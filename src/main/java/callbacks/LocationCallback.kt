package callbacks

import android.location.Location
import com.talvalio.reporter.camera.CameraActivity
import java.util.Locale

/**
 * A location callback whose behaviour is picked by kind; only kind 3 is used: it keeps the fix
 * for the next capture and shows it. A request without a fix (null) changes nothing.
 */
class LocationCallback(
    private val kind: Int,
    private val activity: CameraActivity
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        when (kind) {
            3 -> {
                if (location == null) return
                activity.lastLocation = location
                activity.binding.tvGpsCoordinates.text =
                    String.format(Locale.US, "GPS: %.6f, %.6f", location.latitude, location.longitude)
            }
        }
    }
}
