/*
 * Drives CameraActivity under Robolectric with a simulated GPS fix and chosen permissions. The
 * tests cover four paths: a capture that saves a JPEG and opens ReportFormActivity with the photo
 * path and coordinates, a capture with no fix that only shows a toast and asks for location again,
 * a camera that is created only once both permissions are granted, and the lens, flash, HDR, focus
 * and exposure controls. Each test builds a fresh activity through start(), and whether setFix()
 * runs before or after start() decides if the fix is already known at launch.
 */
package com.talvalio.reporter.camera

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import camera.LensSelector
import com.talvalio.reporter.ui.form.ReportFormActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import provider.CameraCallbacks

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pushes a fixed GPS_PROVIDER location into the shadow LocationManager. The first test calls
     * this before start() so the fix exists at launch, and the second calls it after start() so
     * launch sees no fix.
     */
    private fun setFix() = shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.816666 })

    /**
     * Grants only the listed permissions before the activity is built, so leaving one out
     * exercises the permission path. setup() runs create through resume, and idle() then runs
     * whatever the activity posted to the main looper.
     */
    private fun start(vararg granted: String): CameraActivity {
        shadowOf(app).grantPermissions(*granted)
        return Robolectric.buildActivity(CameraActivity::class.java).setup().get().also { idle() }
    }

    /**
     * Sends a down at downY and an up at upY 10 ms later at the same x. The last test shows how
     * the preview reads the vertical distance: a 10 px move counts as a tap and a 100 px move as
     * an exposure swipe.
     */
    private fun touch(view: View, x: Float, downY: Float, upY: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, downY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, upY, 0))
    }

    @Test
    fun captureWithFixSavesJpegAndOpensFormWithPosition() {
        setFix()
        val activity = start(CAMERA, ACCESS_FINE_LOCATION)
        // Coordinates are shown with six decimals, so -6.2 reads -6.200000.
        assertEquals("GPS: -6.200000, 106.816666", activity.binding.tvGpsCoordinates.text.toString())

        activity.binding.btnCapture.performClick()
        // A capture puts a foreground drawable on the preview, and 50 ms of looper time is enough
        // to clear it again.
        assertNotNull(activity.binding.previewView.foreground)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertNull(activity.binding.previewView.foreground)

        val form = shadowOf(activity).nextStartedActivity
        assertEquals(ReportFormActivity::class.java.name, form.component!!.className)
        val photo = File(form.getStringExtra("photo_path")!!)
        assertEquals(File(activity.filesDir, "disaster_photos"), photo.parentFile)
        // The first two bytes must be the JPEG start marker.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), photo.readBytes().take(2))
        assertEquals(-6.2, form.getDoubleExtra("latitude", 0.0), 1e-9)
        assertEquals(106.816666, form.getDoubleExtra("longitude", 0.0), 1e-9)

        activity.binding.btnBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun captureWithoutFixAsksForLocationAgain() {
        val activity = start(CAMERA, ACCESS_FINE_LOCATION)
        setFix()
        activity.binding.btnCapture.performClick()
        assertEquals("Menunggu GPS... Coba lagi.", ShadowToast.getTextOfLatestToast())
        // With no fix at capture time no form is opened. After idling, the fix simulated after
        // launch has reached lastLocation, which shows that the capture requested location again.
        assertNull(shadowOf(activity).nextStartedActivity)
        idle()
        assertEquals(-6.2, activity.lastLocation!!.latitude, 1e-9)
    }

    @Test
    fun cameraStartsOnlyWhenEveryPermissionIsGranted() {
        val activity = start(CAMERA)
        assertNull(activity.camera)
        // Calls the permission callback directly with a result map. A single denied entry is
        // enough to show the toast and leave camera null.
        CameraCallbacks(activity).onActivityResult(mapOf(CAMERA to true, ACCESS_FINE_LOCATION to false))
        idle()
        assertEquals("Izin kamera dan lokasi diperlukan", ShadowToast.getTextOfLatestToast())
        assertNull(activity.camera)
        CameraCallbacks(activity).onActivityResult(mapOf(CAMERA to true, ACCESS_FINE_LOCATION to true))
        idle()
        assertNotNull(activity.camera)
    }

    @Test
    fun controlsSwitchModeHdrFocusAndExposure() {
        val activity = start(CAMERA, ACCESS_FINE_LOCATION)
        val binding = activity.binding
        binding.btnSwitchCamera.performClick()
        idle()
        // The switch button starts from the back lens and toggles between the two default
        // selectors.
        assertSame(LensSelector.DEFAULT_FRONT_CAMERA, activity.camera!!.lensSelector)
        binding.btnSwitchCamera.performClick()
        idle()
        assertSame(LensSelector.DEFAULT_BACK_CAMERA, activity.camera!!.lensSelector)

        val modes = listOf(
            1 to android.R.drawable.ic_menu_compass,
            0 to android.R.drawable.ic_menu_help,
            2 to android.R.drawable.ic_menu_more
        )
        // Each flash click advances the mode in the order 1, 0, 2 and sets the matching icon
        // resource, which the shadow drawable reports as createdFromResId.
        for ((mode, icon) in modes) {
            binding.btnFlash.performClick()
            idle()
            assertEquals(mode, activity.imageCapture!!.flashMode)
            assertEquals(icon, shadowOf(binding.btnFlash.drawable).createdFromResId)
        }

        binding.btnFlash.performLongClick()
        idle()
        assertEquals("HDR: ON", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.imageCapture!!.hdr)

        val preview = binding.previewView
        // The focus point is normalised by the preview size using the up position, so y is
        // 210/height, not 200/height.
        touch(preview, 100f, 200f, 210f)
        assertEquals(View.VISIBLE, binding.focusRing.visibility)
        val point = activity.camera!!.focusAction!!.point
        assertEquals(100f / preview.width, point.x, 1e-6f)
        assertEquals(210f / preview.height, point.y, 1e-6f)

        // Each upward 100 px swipe raises exposure by one, but four swipes stop at +3, so the
        // index is clamped. Seven downward swipes from +3 stop at -3 for the same reason.
        repeat(4) { touch(preview, 100f, 300f, 200f) }
        assertEquals(3, activity.camera!!.exposureIndex)
        assertEquals("Kecerahan: +3", ShadowToast.getTextOfLatestToast())
        repeat(7) { touch(preview, 100f, 200f, 300f) }
        assertEquals(-3, activity.camera!!.exposureIndex)
        assertEquals("Kecerahan: -3", ShadowToast.getTextOfLatestToast())
    }
}
