package com.galbero.util

import com.galbero.data.ApkInfo
import com.galbero.data.Firmware
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DownloadUtil {
    /**
     * The firmware description at [url], or null when it could not be read.
     */
    fun getFirmware(url: String): Firmware<ApkInfo>? = try {
        Retrofit.Builder()
            .baseUrl(url.toHttpUrl().resolve("/")!!)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DownloadService::class.java)
            .getFirmware(url)
            .execute()
            .body()
    } catch (e: Exception) {
        LogUtil.w(e)
        null
    }
}
