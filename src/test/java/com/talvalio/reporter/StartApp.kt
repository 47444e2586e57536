package com.talvalio.reporter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talvalio.reporter.worker.UploadWorker
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.UploadServer

/**
 * The app's start in its host (not a test; the normal test run leaves it out): starts the upload
 * server stand-in on loopback, points the app's server setting at it, launches the manifest's
 * launcher activity, prints the rows it shows and saves the screen to target/start-screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dserver.port=8000]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val server = UploadServer(System.getProperty("server.port", "0").toInt(), File("target/upload-server"))
        context.getSharedPreferences(UploadWorker.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(UploadWorker.SERVER_BASE_URL, "http://127.0.0.1:${server.port()}/").commit()
        println("Upload server stand-in on http://127.0.0.1:${server.port()}/")

        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        println("Started ${activityClass.name}")

        val list = activity.findViewById<RecyclerView>(R.id.rv_uploads)
        println("Visible rows: ${list.childCount}")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val texts = listOf(R.id.tv_disaster_type, R.id.tv_phone_number, R.id.tv_description, R.id.tv_status)
                .map { row.findViewById<TextView>(it).text }
            println("  " + texts.joinToString(" | "))
        }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/start-screen.png")
        server.stop()
    }
}
