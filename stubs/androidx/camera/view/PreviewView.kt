// Stand-in for CameraX's PreviewView: a plain FrameLayout (no camera picture) whose metering point
// factory maps view coordinates to the normalised 0..1 range of the view.
package androidx.camera.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.FrameLayout
import camera.PreviewPointFactory

class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val meteringPointFactory = PreviewPointFactory()

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        synchronized(meteringPointFactory) {
            meteringPointFactory.matrix = Matrix().apply { setScale(1f / width, 1f / height) }
        }
    }
}
