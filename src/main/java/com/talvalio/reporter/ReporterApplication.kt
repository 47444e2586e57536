package com.talvalio.reporter

import android.app.Application
import androidx.work.Configuration

/** The app. It hands WorkManager its configuration, so WorkManager starts on first use. */
class ReporterApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
