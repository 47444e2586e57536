// Stand-in for CameraX's ImageCapture.OnImageSavedCallback.
package camera

interface ImageSavedCallback {
    fun onImageSaved()

    fun onError(error: Exception)
}
