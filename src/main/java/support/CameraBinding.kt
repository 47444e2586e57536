package support

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * View binding of activity_camera: the views that CameraActivity keeps after looking them up.
 */
class CameraBinding(
    val root: ConstraintLayout,
    val btnBack: ImageButton,
    val btnCapture: ImageButton,
    val btnFlash: ImageButton,
    val btnSwitchCamera: ImageButton,
    val previewView: PreviewView,
    val focusRing: View,
    val tvGpsCoordinates: TextView
)
