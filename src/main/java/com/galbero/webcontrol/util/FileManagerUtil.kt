/*
 * Serves a small file manager over HTTP, limited to the DISK_ROOT tree. setup registers routes on
 * an AsyncHttpServer to list, create, remove, rename, download and upload files. Each route joins
 * the client path onto DISK_ROOT, canonicalizes it and checks it with isValidPath before it
 * touches the disk, so ".." segments are already resolved when the check runs. Listing and removal
 * run on their own threads, which send the reply through sendCommonSuccess; the other routes
 * answer inline. Uploads stream into a temp file and are copied to the target only after the
 * request has ended without error.
 */
package com.galbero.webcontrol.util

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ShellUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.koushikdutta.async.callback.CompletedCallback
import com.koushikdutta.async.http.Multimap
import com.koushikdutta.async.http.body.AsyncHttpRequestBody
import com.koushikdutta.async.http.body.MultipartFormDataBody
import com.koushikdutta.async.http.server.AsyncHttpServer
import com.koushikdutta.async.http.server.AsyncHttpServerResponse

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlin.random.Random

class FileManagerUtil {
    companion object {
        const val DISK_ROOT = "/data/UserData"

        /** Wraps [value] in single quotes for the shell, escaping any single quotes it contains. */
        internal fun shellQuote(value: String): String = "'" + value.replace("'", "'\\''") + "'"

        /**
         * The path is quoted once inside the chmod command, and the whole command is quoted again
         * as the single argument to su -c, so spaces or quotes in the path stay inside one
         * argument.
         */
        fun forceChmod777(path: String) {
            ShellUtils.execCmd("su -c " + shellQuote("chmod -R 777 " + shellQuote(path)), true)
        }

        /**
         * Root is used only when the process lacks read, write or execute on the file itself;
         * because of -R, a directory's whole subtree is opened up as well.
         */
        fun chmodIfNeeded(file: File) {
            if (!file.canExecute() || !file.canWrite() || !file.canRead()) {
                forceChmod777(file.absolutePath)
            }
        }

        /**
         * Only paths strictly inside DISK_ROOT pass, e.g. /data/UserData/a. The root itself passes
         * only with allowRoot, and /data/UserData2 fails because the prefix includes the trailing
         * slash.
         */
        fun isValidPath(path: String, allowRoot: Boolean = false): Boolean {
            if (allowRoot && path == DISK_ROOT) return true
            return path.startsWith("$DISK_ROOT/")
        }

        /**
         * Strips DISK_ROOT so that clients see root-relative paths, e.g. /data/UserData/docs/a.txt
         * becomes /docs/a.txt and the root itself becomes /. Paths that do not start with the root
         * come back unchanged.
         */
        fun makeRelativePath(path: String): String {
            if (!path.startsWith(DISK_ROOT)) return path
            val res = path.substring(DISK_ROOT.length)
            if (res.isEmpty()) return "/"
            return res
        }

        /**
         * Failures still go out as HTTP 200; the real outcome is retCode inside the JSON body, and
         * data defaults to false.
         */
        fun sendCommonFail(
            response: AsyncHttpServerResponse,
            retCode: Int = 400,
            message: String = "Fail",
            data: Any = false
        ) {
            response.code(200).send("application/json", GsonUtils.toJson(CommonResponseBody(retCode, message, data)))
        }

        /**
         * Success puts retCode 200 in the body; data is serialized by Gson, so it can be a boolean
         * or the FileInfo list.
         */
        fun sendCommonSuccess(response: AsyncHttpServerResponse, data: Any, message: String = "Success") {
            response.code(200).send("application/json", GsonUtils.toJson(CommonResponseBody(200, message, data)))
        }

        /**
         * Every handler builds its target the same way: DISK_ROOT, a separator, then the raw
         * client value. An empty path therefore canonicalizes to DISK_ROOT itself.
         */
        fun setup(server: AsyncHttpServer) {
            server.get("/fileManager/listDir") { request, response ->
                val path = request.query.getString("path")
                val pathFileInfo = File(DISK_ROOT + File.separator + path)
                val absPath = pathFileInfo.canonicalPath
                // Listing is the only route that accepts the root itself, so the client can open
                // the top folder.
                if (!pathFileInfo.exists() || !pathFileInfo.isDirectory || !isValidPath(absPath, true)) {
                    sendCommonFail(response)
                    return@get
                }
                // The listing runs off the server thread because it shells out and stats every
                // entry; that thread sends the reply.
                ListDirThread(pathFileInfo, absPath, response).start()
            }
            server.post("/fileManager/makeDir") { request, response ->
                val data = request.getBody<AsyncHttpRequestBody<Multimap>>().get()
                val path = data.getString("path")
                val pathFileInfo = File(DISK_ROOT + File.separator + path)
                val absPath = pathFileInfo.canonicalPath
                // check parent path exists
                if (pathFileInfo.exists() || !isValidPath(absPath) || pathFileInfo.parentFile?.exists() != true) {
                    sendCommonFail(response)
                    return@post
                }
                // create dir
                val createRet = FileUtils.createOrExistsDir(absPath)
                // Only a successful create is followed by chmod; the reply reports createRet with
                // HTTP 200 either way.
                if (createRet) forceChmod777(absPath)
                sendCommonSuccess(response, createRet, if (createRet) "Success" else "Fail")
            }
            server.post("/fileManager/removeFiles") { request, response ->
                val body = request.getBody<AsyncHttpRequestBody<Multimap>>()
                val data = body.get()
                val files = data.getString("files")
                // files is a JSON array of root-relative paths, e.g. ["a.txt","docs"]; a null or
                // empty parse fails before any thread starts.
                val filesList = GsonUtils.fromJson(files, Array<String>::class.java)
                if (filesList == null || filesList.isEmpty()) {
                    sendCommonFail(response)
                    return@post
                }
                // The worker thread checks and deletes each entry, then sends the reply.
                RemoveFilesThread(filesList, response).start()
            }
            server.post("/fileManager/rename") { request, response ->
                val body = request.getBody<AsyncHttpRequestBody<Multimap>>()
                val data = body.get()
                val filePath = data.getString("path")
                val newName = data.getString("newName")
                val pathFileInfo = File(DISK_ROOT + File.separator + filePath)
                // Existence is checked first, and only then is canonicalPath taken for the bounds
                // check.
                if (!pathFileInfo.exists()) {
                    sendCommonFail(response)
                    return@post
                }
                val absPath = pathFileInfo.canonicalPath
                if (!isValidPath(absPath)) {
                    sendCommonFail(response)
                    return@post
                }
                // The new name is resolved next to the original file, so a name with / or .. that
                // lands outside the root is refused; e.g. ../../x from /data/UserData/a.txt
                // resolves to /x.
                if (newName.isNullOrEmpty() ||
                    !isValidPath(File(pathFileInfo.parent + File.separator + newName).canonicalPath)
                ) {
                    sendCommonFail(response)
                    return@post
                }
                val renameRet = FileUtils.rename(pathFileInfo, newName)
                sendCommonSuccess(response, renameRet, if (renameRet) "Success" else "Fail")
            }
            server.get("/fileManager/download") { request, response ->
                val path = request.query.getString("path")
                val pathFileInfo = File(DISK_ROOT + File.separator + path)
                // check
                if (!pathFileInfo.isFile || !pathFileInfo.exists() || !isValidPath(pathFileInfo.canonicalPath)) {
                    response.code(404).end()
                    return@get
                }
                // download
                try {
                    val fileIs = FileInputStream(pathFileInfo)
                    // force-download together with an attachment disposition makes browsers save
                    // the file rather than display it.
                    response.setContentType("application/force-download")
                    response.headers.set("Content-Disposition", "attachment; filename=${pathFileInfo.name};")
                    response.code(200).sendStream(fileIs, pathFileInfo.length())
                } catch (e: Exception) {
                    e.printStackTrace()
                    response.code(500).end()
                }
            }
            server.post("/fileManager/upload") { request, response ->
                val body = request.getBody<MultipartFormDataBody>()
                // These flags are shared between the per-chunk data callback and the end callback,
                // which reads them once the body is complete.
                var mFileSize = 0
                var mFileValid = false
                var mWriteFailed = false
                // The name combines the current millis with a random suffix in 1..2047, so uploads
                // made at the same moment get distinct temp files.
                val tmpFile = File("/mnt/tmp/upload_cache_${TimeUtils.getNowMills()}_${Random.nextInt(1, 2048)}.tmp")
                tmpFile.setWritable(true, false)
                tmpFile.setReadable(true, false)
                try {
                    val fos = FileOutputStream(tmpFile)
                    // Only file parts get a data callback, and only chunks of the part named file
                    // are written; chunks of other parts are dropped.
                    body.setMultipartCallback { part ->
                        if (part.isFile) {
                            body.setDataCallback { emitter, bb ->
                                if (StringUtils.equals("file", part.name)) {
                                    mFileValid = true
                                    // The size is read before the bytes are pulled out of bb.
                                    mFileSize += bb.remaining()
                                    val bytes = bb.allByteArray
                                    try {
                                        fos.write(bytes)
                                    } catch (e: IOException) {
                                        // A write error is recorded instead of thrown, so the end
                                        // callback can answer 500 and remove the temp file.
                                        mWriteFailed = true
                                    }
                                }
                                // Every chunk is recycled, whether it was written or ignored.
                                bb.recycle()
                            }
                        }
                    }
                    // Runs once the whole request has been read; the path field is read only here,
                    // after the body has been parsed.
                    request.endCallback = CompletedCallback { ex ->
                        try {
                            fos.flush()
                            fos.close()
                        } catch (e: IOException) {
                            mWriteFailed = true
                        }
                        // A cut-off or unwritten upload leaves the target as it was.
                        if (ex != null || mWriteFailed) {
                            response.code(500).send("upload error")
                            FileUtils.delete(tmpFile)
                            return@CompletedCallback
                        }
                        val path = body.getField("path")
                        // mFileValid is true only if a part named file delivered data, so a body
                        // without one falls through to "body error".
                        if (mFileValid && !StringUtils.isEmpty(path)) {
                            val pathFileInfo = File(DISK_ROOT + File.separator + path)
                            val absPath = pathFileInfo.canonicalPath
                            if (!isValidPath(absPath)) {
                                response.code(400).send("invalid file name")
                                FileUtils.delete(tmpFile)
                                return@CompletedCallback
                            }
                            // As with makeDir, no folders are created for the upload.
                            if (pathFileInfo.parentFile?.exists() != true) {
                                response.code(400).send("parent folder not exists")
                                FileUtils.delete(tmpFile)
                                return@CompletedCallback
                            }
                            // The target is written only after every check has passed, and the
                            // temp file is deleted on each exit path of this callback.
                            FileUtils.copy(tmpFile, pathFileInfo)
                            pathFileInfo.setWritable(true, false)
                            pathFileInfo.setReadable(true, false)
                            FileUtils.delete(tmpFile)
                            sendCommonSuccess(response, true)
                        } else {
                            response.code(400).send("body error")
                            FileUtils.delete(tmpFile)
                        }
                    }
                } catch (e: FileNotFoundException) {
                    throw RuntimeException(e)
                }
            }
        }
    }
}
