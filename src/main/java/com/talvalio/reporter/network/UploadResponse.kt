package com.talvalio.reporter.network

import com.google.gson.annotations.SerializedName

/**
 * Ответ сервера на загрузку отчёта
 */
data class UploadResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("message")
    val message: String,
    
    @SerializedName("report_id")
    val report_id: Int?,
    
    @SerializedName("cleanup")
    val cleanup: Boolean = false
)
