// Stand-in for CameraX's ImageCapture.Metadata: extra data of a capture, here its location.
package camera

import android.location.Location

class CaptureMetadata {
    var location: Location? = null
}
