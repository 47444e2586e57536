/*
 * Turns a touch on the camera preview into either tap-to-focus or a vertical swipe that steps
 * exposure compensation. ACTION_DOWN stores the starting y in downYRef, and ACTION_UP compares the
 * end y against it: less than 50 pixels of vertical travel counts as a tap. A tap maps the point
 * through the preview's metering point factory and starts a focus and metering action. A swipe
 * moves exposureIndex inside exposureRange and applies it to activity.camera.
 */
package controls

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.talvalio.reporter.camera.CameraActivity

import java.util.concurrent.TimeUnit

import camera.FocusMeteringAction

import kotlin.jvm.internal.Ref

import camera.PreviewPointFactory

import camera.MeteringPoint

class TouchFocusListener(
    val downYRef: Ref.FloatRef,
    val activity: CameraActivity
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The start y must be saved here because ACTION_UP only gives the end position;
                // returning true keeps the rest of the gesture coming to this listener.
                downYRef.element = event.y
                return true
            }
            MotionEvent.ACTION_UP -> {
                val deltaY = downYRef.element - event.y
                // Only vertical travel is measured, so a long horizontal drag still counts as a
                // tap.
                val isClick = kotlin.math.abs(deltaY) < 50f

                if (isClick) {
                    // performClick keeps the view's click handling and accessibility click events
                    // in step with this touch handling.
                    v.performClick()
                    // --- TAP TO FOCUS (KLIK) ---
                    val binding = activity.binding
                    val factory = binding.previewView.meteringPointFactory

                    // Map the touch position through the factory's transform.
                    val coords = floatArrayOf(event.x, event.y)
                    // Holding the factory's lock keeps its transform fixed while the point is
                    // mapped. When matrix is null, INVALID_POINT is used unmapped.
                    val p = synchronized(factory) {
                        val matrix = factory.matrix ?: return@synchronized PreviewPointFactory.INVALID_POINT
                        matrix.mapPoints(coords)
                        PointF(coords[0], coords[1])
                    }

                    // The point takes the mapped coordinates, or those of INVALID_POINT when the
                    // factory had no matrix.
                    val point = MeteringPoint()
                    point.x = p.x
                    point.y = p.y
                    val builder = FocusMeteringAction.Builder(point)
                    // The focus and metering action is cancelled automatically after 3 seconds,
                    // which is 3000 ms.
                    builder.autoCancelDurationMillis = TimeUnit.SECONDS.toMillis(3L)
                    val action = FocusMeteringAction(builder)

                    // Feedback Visual (Kotak Fokus)
                    val x = event.x
                    val y = event.y
                    binding.focusRing.apply {
                        // The ring is centred on the raw touch position in view pixels, not on the
                        // mapped point; it fades out over 1000 ms and is then hidden.
                        translationX = x - (width / 2)
                        translationY = y - (height / 2)
                        visibility = View.VISIBLE
                        alpha = 1f
                        animate().alpha(0f).setDuration(1000).withEndAction { visibility = View.INVISIBLE }.start()
                    }

                    // With no camera bound, the ring still shows but no focus request is sent.
                    activity.camera?.startFocusAndMetering(action)
                    return true
                } else {
                    // --- SWIPE TO ADJUST EXPOSURE ---
                    val isBrighter = deltaY > 0
                    // deltaY is the start y minus the end y, so an upward swipe is positive and
                    // brightens. Without a known exposure range, the swipe is consumed and nothing
                    // changes.
                    val range = activity.exposureRange ?: return true

                    if (isBrighter) {
                        // Each swipe moves one step whatever its length, and the result is
                        // clamped; with range -2..2 and index 2, an upward swipe gives 3, which is
                        // set back to 2.
                        activity.exposureIndex++
                        if (activity.exposureIndex > range.upper) activity.exposureIndex = range.upper
                    } else {
                        activity.exposureIndex--
                        if (activity.exposureIndex > range.upper) activity.exposureIndex = range.upper
                        if (activity.exposureIndex < range.lower) activity.exposureIndex = range.lower
                    }

                    activity.camera?.let { camera ->
                        camera.setExposureCompensationIndex(activity.exposureIndex)
                    }

                    // Positive values get an explicit plus sign, while zero and negative values
                    // print as they are: 1 shows +1 and -1 shows -1.
                    val kecerahan = if (activity.exposureIndex > 0) "+${activity.exposureIndex}" else "${activity.exposureIndex}"
                    Toast.makeText(activity, "Kecerahan: $kecerahan", Toast.LENGTH_SHORT).show()

                    return true
                }
            }
        }

        // Every other action, including ACTION_MOVE, is consumed as well.
        return true
    }
}
