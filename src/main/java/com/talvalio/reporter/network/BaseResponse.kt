package com.talvalio.reporter.network

import com.google.gson.annotations.SerializedName

/**
 * Базовый ответ сервера
 */
data class BaseResponse(
    @SerializedName("success")
    val success: Boolean,
    
    @SerializedName("message")
    val message: String
)
