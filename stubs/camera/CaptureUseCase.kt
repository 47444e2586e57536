// Stand-in for CameraX's ImageCapture on a plain device: takePicture writes a small grey JPEG to
// the requested file, then calls back on the given executor.
package camera

import android.graphics.Bitmap
import android.graphics.Color
import java.io.IOException
import java.util.concurrent.Executor

class CaptureUseCase(val flashMode: Int, val hdr: Boolean) {
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: ImageSavedCallback) {
        try {
            val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.GRAY)
            options.file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            executor.execute { callback.onImageSaved() }
        } catch (error: IOException) {
            executor.execute { callback.onError(error) }
        }
    }
}
