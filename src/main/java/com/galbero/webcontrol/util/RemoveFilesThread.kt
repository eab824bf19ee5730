/*
 * Deletes a client-supplied list of root-relative paths on a background thread and answers with
 * one overall boolean. Each entry is canonicalized and checked against DISK_ROOT. An entry outside
 * the root or a failed delete makes the result false but does not stop the loop. An exception ends
 * the loop and leaves the result false.
 */
package com.galbero.webcontrol.util

import com.blankj.utilcode.util.FileUtils
import com.koushikdutta.async.http.server.AsyncHttpServerResponse

import java.io.File

class RemoveFilesThread(private val files: Array<String>, private val response: AsyncHttpServerResponse) :
    Thread() {
    override fun run() {
        super.run()
        var delRet = false
        try {
            var allDeleted = true
            for (item in files) {
                val f = File(FileManagerUtil.DISK_ROOT + File.separator + item)
                val absPath = f.canonicalPath
                if (!FileManagerUtil.isValidPath(absPath)) {
                    allDeleted = false
                    continue
                }
                //change permission
                FileManagerUtil.chmodIfNeeded(f)
                //delete files
                if (!FileUtils.delete(f)) allDeleted = false
            }
            delRet = allDeleted
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        // The reply is always HTTP 200 with the success envelope; delRet alone carries the
        // outcome.
        FileManagerUtil.sendCommonSuccess(response, delRet, if (delRet) "Success" else "Fail")
    }
}
