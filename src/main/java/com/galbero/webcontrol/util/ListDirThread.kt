/*
 * Builds the JSON listing of one directory on a background thread. It forces read access through
 * su if needed, lists names with ls in a root shell, then stats each entry with File to fill a
 * FileInfo with root-relative paths. The reply is always sent from finally, so a failure at any
 * step still answers with whatever entries were gathered, possibly none.
 */
package com.galbero.webcontrol.util

import com.blankj.utilcode.util.ShellUtils
import com.blankj.utilcode.util.TimeUtils
import com.koushikdutta.async.http.server.AsyncHttpServerResponse

import java.io.File

internal class ListDirThread(
    private val pathFileInfo: File,
    private val path: String,
    private val response: AsyncHttpServerResponse
) : Thread() {
    override fun run() {
        super.run()
        val list: MutableList<FileInfo> = ArrayList()
        try {
            if (!pathFileInfo.canRead()) FileManagerUtil.forceChmod777(path)
            // list dir
            val result = ShellUtils.execCmd("ls " + FileManagerUtil.shellQuote(path), true)
            if (result.result == 0) {
                for (item in result.successMsg.split("\n")) {
                    // Names containing the Unicode replacement character could not be decoded and
                    // are skipped, along with blank lines.
                    if (item.contains('\uFFFD') || item == "") continue
                    val itemInfo = FileInfo()
                    val itemPath = File(path + File.separator + item)
                    // path is the listed folder and is the same for every entry; fullPath below is
                    // the entry itself.
                    itemInfo.path = FileManagerUtil.makeRelativePath(path)
                    itemInfo.name = itemPath.name
                    itemInfo.nameWithoutExtension = itemPath.nameWithoutExtension
                    itemInfo.extension = itemPath.extension
                    itemInfo.directory = itemPath.isDirectory
                    itemInfo.size = itemPath.length()
                    itemInfo.lastModified = TimeUtils.millis2String(itemPath.lastModified())
                    itemInfo.fullPath = FileManagerUtil.makeRelativePath(itemPath.absolutePath)
                    list.add(itemInfo)
                }
                // The order comes from FileInfo's own comparison.
                list.sort()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        } finally {
            FileManagerUtil.sendCommonSuccess(response, list)
        }
    }

}
