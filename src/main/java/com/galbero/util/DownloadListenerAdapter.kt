/*
 * Implements DownloadListener by logging each callback and its argument at debug level through
 * TimberWrapper. It only records events and takes no other action.
 */
package com.galbero.util

import com.galbero.util.LogUtil.TimberWrapper

class DownloadListenerAdapter: DownloadListener {
    override fun onStart() {
        TimberWrapper.d("onStart")
    }

    override fun onProgress(progress: Int) {
        TimberWrapper.d("onProgress, progress: $progress")
    }

    override fun onFinish(path: String) {
        TimberWrapper.d("onFinish, path: $path")
    }

    override fun onError(message: String?) {
        TimberWrapper.d("onError, message: $message")
    }
}
