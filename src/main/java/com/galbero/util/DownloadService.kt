/*
 * Retrofit interface for upgrade downloads. Each call takes its full URL at call time through
 * @Url. getFirmware parses a Firmware<ApkInfo> body, and downloadPackage returns the raw body for
 * the caller to stream and close.
 */
package com.galbero.util

import com.galbero.data.ApkInfo
import com.galbero.data.Firmware
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 用于下载升级包的接口
 */
interface DownloadService {
    @Streaming
    @GET
    fun getFirmware(@Url url: String?): Call<Firmware<ApkInfo>>

    @Streaming
    @GET
    fun downloadPackage(@Url url: String?): Call<ResponseBody>
}
