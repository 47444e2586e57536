package com.talvalio.reporter.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reporter.flow.FlowCollectLambda
import app.upload.ui.UploadActionHandler
import app.upload.ui.UploadListAdapter
import com.talvalio.reporter.R
import com.talvalio.reporter.camera.CameraActivity
import com.talvalio.reporter.data.db.AppDatabase
import kotlinx.coroutines.launch

/**
 * The app's start: the list of saved reports, newest first, kept current while the screen is
 * open. A tap opens a report in the form, its delete button asks before deleting it, and the
 * button below the list takes a photo for a new report.
 */
class MainActivity : AppCompatActivity() {
    val db: AppDatabase by lazy { AppDatabase.getInstance(this) }

    val adapter = UploadListAdapter(UploadActionHandler(this, 0), UploadActionHandler(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val uploadList: RecyclerView = findViewById(R.id.rv_uploads)
        uploadList.layoutManager = LinearLayoutManager(this)
        uploadList.adapter = adapter
        val newReportButton: View = findViewById(R.id.btn_new_report)
        newReportButton.setOnClickListener {
            startActivity(Intent(this, CameraActivity::class.java))
        }
        lifecycleScope.launch(block = FlowCollectLambda(db.pendingUploadDao(), this, 3))
    }
}
