// Stand-in for CameraX's PreviewViewMeteringPointFactory: holds the view-to-sensor transform
// (null until the preview has a size) and the point used when there is none.
package camera

import android.graphics.Matrix
import android.graphics.PointF

class PreviewPointFactory {
    var matrix: Matrix? = null

    companion object {
        @JvmField
        val INVALID_POINT = PointF(2f, 2f)
    }
}
