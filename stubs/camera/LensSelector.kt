// Stand-in for CameraX's CameraSelector: picks the back or the front lens.
package camera

class LensSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = LensSelector()

        @JvmField
        val DEFAULT_FRONT_CAMERA = LensSelector()
    }
}
