/*
 * Room entity stored as one row of pending_uploads: a local file with coordinates, phone number,
 * description and disaster type, plus status, retry count and server report fields.
 */
package com.talvalio.reporter.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_uploads")
data class PendingUpload(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val filePath: String,          // Local file path
    val latitude: Double,
    val longitude: Double,
    val phoneNumber: String,
    val description: String,
    val disasterType: String,
    val status: String = "PENDING",
    val retryCount: Int = 0,
    val serverReportId: Int? = null,
    val serverConfirmed: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
)
