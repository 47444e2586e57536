/*
 * Checks ReportFormActivity against the real Room database and a test WorkManager. A new report
 * built from camera extras is validated, saved as a PENDING row, written into the photo's EXIF
 * tags and queued as UploadWorker work. With no SIM nothing is saved, and a stored report opened
 * by report_id is either offered for resending or shown read-only. Before each test, setUp clears
 * the table, writes a small real JPEG and installs one SIM with a phone number, and idleUntil
 * waits for results that arrive off the main thread.
 */
package com.talvalio.reporter.ui.form

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.telephony.SubscriptionManager
import android.view.View
import androidx.exifinterface.media.ExifInterface
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.data.model.PendingUpload
import com.talvalio.reporter.worker.UploadWorker
import data.pendingupload.PendingUploadQuery
import data.pendingupload.SavePendingUploadCallable
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportFormActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(context).pendingUploadDao()
    private val photo = File(context.filesDir, "photo.jpg")

    @Before
    fun setUp() {
        // Room rejects queries on the main thread by default, and Robolectric runs the test on
        // that thread, so the clear runs on a short-lived thread that is joined.
        kotlin.concurrent.thread { dao.database.clearAllTables() }.join()
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        // Writes a real 8x8 JPEG so the form can show a preview and ExifInterface can write tags
        // into it.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS)
        val subscriptions = shadowOf(context.getSystemService(SubscriptionManager::class.java))
        subscriptions.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setDisplayName("SIM 1").buildSubscriptionInfo())
        // The form shows this number as 081234567890, so the +62 prefix becomes a leading 0 and
        // the spaces and dashes are dropped.
        subscriptions.setPhoneNumber(1, "+62 812-3456-7890")
    }

    /**
     * Sleeps in real time and then runs posted main-looper tasks, since database work finishes on
     * other threads. It gives up after 10 s even if the condition never holds, which leaves the
     * following assertion to fail.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun start(extras: Intent.() -> Unit): ReportFormActivity {
        val intent = Intent(context, ReportFormActivity::class.java).apply(extras)
        return Robolectric.buildActivity(ReportFormActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Suppress("UNCHECKED_CAST")
    private fun rows() = runBlocking {
        CoroutinesRoom.execute(dao.database, false, null,
            PendingUploadQuery(dao, RoomSQLiteQuery.acquire("SELECT * FROM pending_uploads", 0), 1)) as List<PendingUpload>
    }

    /**
     * WorkRequest builders tag work with the worker's class name, so this counts every
     * UploadWorker request known to the test WorkManager.
     */
    private fun uploadsQueued() = WorkManager.getInstance(context).getWorkInfosByTag(UploadWorker::class.java.name).get().size

    @Test
    fun newReportIsSavedWithExifAndQueued() {
        val activity = start { putExtra("photo_path", photo.path); putExtra("latitude", -6.2); putExtra("longitude", 106.816666) }
        assertNotNull(activity.binding.ivPhotoPreview.drawable)
        assertEquals("\uD83D\uDCCD -6.200000, 106.816666", activity.binding.tvCoordinates.text.toString())
        assertEquals("081234567890", activity.binding.etPhoneNumber.text.toString())

        activity.binding.btnSubmit.performClick()
        assertEquals("Deskripsi wajib diisi", activity.binding.description.error)
        // The count is taken after the rejected submit, so the final check shows that only the
        // valid submit queued work.
        val queuedBefore = uploadsQueued()

        activity.binding.chipKebakaran.performClick()
        activity.binding.description.setText("Api di pasar")
        activity.binding.btnSubmit.performClick()
        // The activity finishes only after saving, so waiting for isFinishing ensures the row
        // exists before it is read.
        idleUntil { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(listOf(listOf("081234567890", "Api di pasar", "KEBAKARAN", "PENDING", -6.2, 106.816666)),
            rows().map { listOf(it.phoneNumber, it.description, it.disasterType, it.status, it.latitude, it.longitude) })
        val exif = ExifInterface(photo)
        // The phone number goes into the Artist tag and the description into ImageDescription.
        assertEquals("081234567890" to "Api di pasar", exif.getAttribute(ExifInterface.TAG_ARTIST) to exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION))
        assertEquals(-6.2, exif.latLong!![0], 1e-5)
        assertEquals(queuedBefore + 1, uploadsQueued())
    }

    @Test
    fun withoutSimNothingIsSaved() {
        // With no arguments, this leaves no active subscription.
        shadowOf(context.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos()
        val activity = start { putExtra("photo_path", photo.path) }
        assertEquals("Tidak ada SIM terdeteksi", activity.binding.etPhoneNumber.text.toString())
        activity.binding.description.setText("Api di pasar")
        activity.binding.btnSubmit.performClick()
        // A filled description is not enough: without a SIM number the submit only shows this
        // toast.
        assertEquals("Nomor HP dari SIM wajib dipilih", ShadowToast.getTextOfLatestToast())
        assertTrue(rows().isEmpty())
    }

    @Test
    fun storedReportsOpenForResendOrReadOnly() {
        // Each stored report uses its status as its description, so the loaded description shows
        // when the form has read the row.
        fun store(status: String) = runBlocking {
            val upload = PendingUpload(filePath = photo.path, latitude = 1.0, longitude = 2.0, phoneNumber = "0811",
                description = status, disasterType = "LONGSOR", status = status)
            (CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, upload, 0)) as Long).toInt()
        }
        val failed = start { putExtra("report_id", store("FAILED")) }
        idleUntil { failed.binding.description.text.toString() == "FAILED" }
        assertEquals("0811", failed.binding.etPhoneNumber.text.toString())
        assertTrue(failed.binding.chipLongsor.isChecked)
        assertEquals("🔄 Kirim Ulang Laporan", failed.binding.btnSubmit.text.toString())

        val uploaded = start { putExtra("report_id", store("UPLOADED")) }
        // An UPLOADED report is shown read-only, with its submit button gone.
        idleUntil { uploaded.binding.btnSubmit.visibility == View.GONE }
        assertEquals(View.GONE, uploaded.binding.btnSubmit.visibility)
    }
}
