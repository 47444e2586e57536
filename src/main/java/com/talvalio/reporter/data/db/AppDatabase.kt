package com.talvalio.reporter.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.talvalio.reporter.data.model.PendingUpload
import data.pendingupload.PendingUploadDao

/** The app's Room database: one table of reports waiting for upload. */
@Database(entities = [PendingUpload::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun pendingUploadDao(): PendingUploadDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "disaster_reporter.db")
                    .build().also { instance = it }
            }
    }
}
