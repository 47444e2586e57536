package com.talvalio.reporter.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/** The upload server's endpoints. */
interface ReportApi {
    @Multipart
    @POST("api/reports")
    suspend fun upload(
        @Part photo: MultipartBody.Part,
        @Part("phone_number") phoneNumber: RequestBody,
        @Part("description") description: RequestBody,
        @Part("disaster_type") disasterType: RequestBody,
        @Part("latitude") latitude: RequestBody,
        @Part("longitude") longitude: RequestBody,
    ): Response<UploadResponse>

    /** The report ids that the server holds for good. */
    @GET("api/reports/confirmed")
    suspend fun cleanup(): Response<CleanupResponse>
}
