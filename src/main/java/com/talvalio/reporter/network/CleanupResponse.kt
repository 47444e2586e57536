package com.talvalio.reporter.network

import com.google.gson.annotations.SerializedName

/**
 * Ответ сервера со списком идентификаторов отчётов
 */
data class CleanupResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("report_ids")
    val report_ids: List<Int>
)
