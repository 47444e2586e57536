/*
 * Handles clicks on the camera screen's controls, with actionId choosing what a click does: 0
 * flips between the default back and front lenses, 1 takes a photo, 2 finishes the activity, and
 * any other value steps modeIndex. Every branch reads or writes state held on the CameraActivity.
 * The lens and mode branches call startCamera after changing that state, so the restart sees the
 * new value. The shutter branch needs a known location and a non-null imageCapture before it
 * writes a JPEG and hands the result to PhotoSavedCallback.
 */
package controls

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import callbacks.PhotoSavedCallback

import com.talvalio.reporter.camera.CameraActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import tasks.ActivityTask

import camera.CaptureMetadata

import camera.LensSelector

class ButtonClickListener(
    val activity: CameraActivity,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> { // Switch Camera
                val defaultSelector = LensSelector.DEFAULT_BACK_CAMERA
                val otherSelector = LensSelector.DEFAULT_FRONT_CAMERA
                // Any selector other than DEFAULT_BACK_CAMERA switches to DEFAULT_BACK_CAMERA.
                activity.cameraSelector = if (activity.cameraSelector == defaultSelector) otherSelector else defaultSelector
                // startCamera runs only after cameraSelector is assigned, so the restart reads the
                // new lens.
                activity.startCamera()
            }
            1 -> { // Shutter
                val location = activity.lastLocation
                // Without a location the shot is refused: a toast asks the user to retry and a new
                // location request is made, so a later tap may succeed.
                if (location == null) {
                    Toast.makeText(activity, "Menunggu GPS... Coba lagi.", Toast.LENGTH_SHORT).show()
                    activity.requestLocation()
                    return
                }

                // If imageCapture is still null, the tap does nothing and shows no message.
                val imageCapture = activity.imageCapture ?: return
                val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                val photoFile = File(
                    File(activity.filesDir, "disaster_photos"),
                    "LBPBD_${sdf.format(System.currentTimeMillis())}.jpg"
                )

                // parentFile cannot be null here because the file was built from a parent
                // directory; mkdirs creates disaster_photos under filesDir on first use.
                if (!photoFile.parentFile!!.exists()) photoFile.parentFile!!.mkdirs()

                val metadata = CaptureMetadata().apply { this.location = location }
                val outputOptions = camera.OutputFileOptions(photoFile, metadata)

                // The preview is painted white as a shutter flash, and ActivityTask(2, activity)
                // is posted on the main looper to run 50 ms later.
                activity.binding.previewView.foreground = ContextCompat.getDrawable(activity, android.R.color.white)
                Handler(Looper.getMainLooper()).postDelayed(
                    ActivityTask(2, activity),
                    50
                )

                imageCapture.takePicture(
                    outputOptions,
                    ContextCompat.getMainExecutor(activity),
                    PhotoSavedCallback(photoFile, activity, location, 12, false)
                )
            }
            2 -> { // Finish
                activity.finish()
            }
            else -> { // Mode cycling
                // Cycles downward with wraparound: 2 becomes 1, 1 becomes 0, and 0 or any other
                // value becomes 2.
                activity.modeIndex = when (activity.modeIndex) {
                    1 -> 0
                    2 -> 1
                    else -> 2
                }
                activity.updateModeButton()
                activity.startCamera()
            }
        }
    }
}
