/*
 * Drives MainActivity's upload list over the real database. Rows stored before and while the
 * screen is open appear newest first, with type, phone, description and a coloured status. The
 * delete dialog's negative button keeps a report and its positive button removes the row and
 * photo. Tapping a row opens the form with that report's id, and the new-report button opens the
 * camera. The rows helper polls the adapter count and lays out the list before its holders are
 * read.
 */
package com.talvalio.reporter.ui.main

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.room.CoroutinesRoom
import app.upload.ui.UploadViewHolder
import com.talvalio.reporter.R
import com.talvalio.reporter.data.db.AppDatabase
import com.talvalio.reporter.data.model.PendingUpload
import data.pendingupload.SavePendingUploadCallable
import java.io.File
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dao = AppDatabase.getInstance(app).pendingUploadDao()

    /**
     * createdAt sets the list order and is folded into the phone and description, so 3000 gives
     * 083000 and d3000. Only a caller-supplied photo exists on disk.
     */
    private fun store(status: String, type: String, createdAt: Long, photo: File = File("/none.jpg")) = runBlocking {
        val upload = PendingUpload(filePath = photo.path, latitude = 1.0, longitude = 2.0, phoneNumber = "08$createdAt",
            description = "d$createdAt", disasterType = type, status = status, createdAt = createdAt)
        (CoroutinesRoom.execute(dao.database, true, SavePendingUploadCallable(dao, upload, 0)) as Long).toInt()
    }

    /** Waits (bounded) for count rows, lays the list out and returns its row holders. */
    private fun rows(list: RecyclerView, count: Int): List<UploadViewHolder> {
        var waited = 0
        // Waits at most 250 rounds of 20 ms, about 5 s, idling the looper each round so database
        // results can reach the adapter.
        while (list.adapter!!.itemCount != count && waited++ < 250) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // RecyclerView creates child views only during layout, so the list is measured and laid
        // out at a fixed 1080x2400 first. The test's four rows all fit, so childCount matches the
        // item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2400)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as UploadViewHolder }
    }

    @Test
    fun listsReportsNewestFirstAndKeepsThemCurrent() {
        // Clears on a joined thread because Room rejects main-thread queries by default.
        thread { dao.database.clearAllTables() }.join()
        val photo = File(app.cacheDir, "p.jpg").apply { writeText("jpg") }
        store("PENDING", "BANJIR", 1000, photo)
        val uploadedId = store("UPLOADED", "LONGSOR", 2000)
        store("FAILED", "KEBAKARAN", 3000)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_uploads)

        val orange = app.getColor(android.R.color.holo_orange_light)
        // FAILED and PENDING rows share the orange colour, while UPLOADED is green.
        assertEquals(listOf(
            "🔴 Kebakaran|📞 083000|d3000|Gagal mengirim|$orange",
            "🟤 Longsor|📞 082000|d2000|Terkirim ✅|${app.getColor(android.R.color.holo_green_light)}",
            "🔵 Banjir|📞 081000|d1000|Menunggu koneksi|$orange"
        ), rows(list, 3).map {
            "${it.disasterType.text}|${it.phoneNumber.text}|${it.description.text}|${it.status.text}|${it.status.currentTextColor}"
        })

        // A row stored while the screen is open shows up first
        store("PENDING", "GEMPA", 4000)
        // GEMPA keeps its stored spelling in the label, unlike the three types above.
        assertEquals("⚪ GEMPA", rows(list, 4)[0].disasterType.text.toString())

        // "Batal" keeps the report, "Hapus" removes its row and its photo
        val pendingRow = rows(list, 4)[3]
        pendingRow.deleteButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(photo.exists())
        pendingRow.deleteButton.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // No idle is needed after the positive button, because rows() itself waits for the count
        // to drop to 3.
        assertEquals(listOf("d4000", "d3000", "d2000"), rows(list, 3).map { it.description.text.toString() })
        assertFalse(photo.exists())

        // A tap opens the form with the report's id, the button the camera
        rows(list, 3)[2].itemView.performClick()
        val form = shadowOf(activity).nextStartedActivity
        assertEquals("com.talvalio.reporter.ui.form.ReportFormActivity" to uploadedId, form.component!!.className to form.getIntExtra("report_id", -1))
        activity.findViewById<View>(R.id.btn_new_report).performClick()
        assertEquals("com.talvalio.reporter.camera.CameraActivity", shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
