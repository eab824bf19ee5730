/*
 * Callbacks for a download: start, integer progress, finished file path and an optional error
 * message.
 */
package com.galbero.util

interface DownloadListener {
    /**
     * 开始下载
     */
    fun onStart()

    /**
     * 下载进度
     */
    fun onProgress(progress: Int)

    /**
     * 下载完成
     */
    fun onFinish(path: String)

    /**
     * 下载失败
     */
    fun onError(message: String?)

}
