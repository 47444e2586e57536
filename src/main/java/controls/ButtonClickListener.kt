package controls

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import callbacks.PhotoSavedCallback

import com.talvalio.reporter.camera.CameraActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import tasks.ActivityTask

import x.d_2

import y.o_2

class ButtonClickListener(
    val activity: CameraActivity,
    val actionId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> { // Switch Camera
                val defaultSelector = o_2.c
                val otherSelector = o_2.b
                // Any selector other than o_2.c switches to o_2.c.
                activity.cameraSelector = if (activity.cameraSelector == defaultSelector) otherSelector!! else defaultSelector!!
                activity.startCamera()
            }
            1 -> { // Shutter
                val location = activity.lastLocation
                // The shot is refused until a location exists, and a new location is requested.
                if (location == null) {
                    Toast.makeText(activity, "Menunggu GPS... Coba lagi.", Toast.LENGTH_SHORT).show()
                    activity.requestLocation()
                    return
                }

                val imageCapture = activity.imageCapture ?: return
                // The US locale keeps the digits ASCII in the file name.
                val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                val photoFile = File(
                    File(activity.filesDir, "disaster_photos"),
                    "LBPBD_${sdf.format(System.currentTimeMillis())}.jpg"
                )

                // The directory must exist before the capture writes into it.
                if (!photoFile.parentFile!!.exists()) photoFile.parentFile!!.mkdirs()

                val metadata = d_2().apply { I = location }
                val outputOptions = o3.b_2(photoFile, 18, metadata)

                // The white foreground acts as a flash effect. ActivityTask(2, activity) runs on
                // the main thread 50 ms later.
                activity.binding.previewView.foreground = g1.b_2.b(activity, android.R.color.white)
                Handler(Looper.getMainLooper()).postDelayed(
                    ActivityTask(2, activity),
                    50
                )

                imageCapture.E(
                    outputOptions,
                    g1.f_2.d(activity),
                    PhotoSavedCallback(photoFile, activity, location, 12, false)
                )
            }
            2 -> { // Finish
                activity.finish()
            }
            else -> { // Mode cycling
                // Cycles 0 → 2 → 1 → 0; any other value goes to 2.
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
