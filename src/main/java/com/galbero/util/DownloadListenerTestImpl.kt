/*
 * Implements DownloadListener by printing each callback and its argument to standard output
 * instead of using the Android logger.
 */
package com.galbero.util

class DownloadListenerTestImpl: DownloadListener {
    override fun onStart() {
        println("onStart")
    }

    override fun onProgress(progress: Int) {
        println("onProgress, progress: $progress")
    }

    override fun onFinish(path: String) {
        println("onFinish, path: $path")
    }

    override fun onError(message: String?) {
        println("onError, message: $message")
    }
}
