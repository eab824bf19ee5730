/*
 * Copies files and directory trees, moves files, and lists the files under a path. copy sends
 * directories to copyDir, which recurses into subdirectories and hands each regular file to
 * copyFile. These copy methods report failure as false and stop at the first failed entry.
 * listFiles adds entries to a list the caller owns and sums their sizes. copyOrMove lets
 * IOException reach the caller.
 */
package com.galbero.util

import android.system.Os
import com.blankj.utilcode.util.FileUtils
import com.galbero.util.LogUtil.TimberWrapper
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件copy等
 */
object FileUtil {
    /**
     * 源（作为目标的父级目录|复制到目标）
     * @param srcPath 源路径
     * @param destPath 目标路径
     * @return 是否成功
     */
    fun copy(srcPath: String, destPath: String): Boolean {
        val srcFile = FileUtils.getFileByPath(srcPath)
        val destFile = FileUtils.getFileByPath(destPath)
        return if (srcFile.isDirectory) {
            copyDir(srcFile, destFile)
        } else {
            copyFile(srcFile, destFile)
        }
    }

    /**
     * 将srcDir目录下的文件拷贝到destDir目录下，destDir不存在时会先创建该目录.
     * @param srcDir 源文件夹
     * @param destDir 目标文件夹
     * @return 成功返回true，失败返回false
     */
    fun copyDir(srcDir: File?, destDir: File?): Boolean {
        if (srcDir != null && destDir != null) {
            val srcPath = srcDir.path + File.separator
            val destPath = destDir.path + File.separator
            // A destination equal to or inside the source is rejected, because copying it would
            // recurse without end. The trailing separator keeps "/a/bc" from matching "/a/b".
            if (destPath.startsWith(srcPath)) {
                return false
            }
            if (!srcDir.exists() || !srcDir.isDirectory) {
                return false
            }
            if (!FileUtils.createOrExistsDir(destDir)) {
                return false
            }
            // listFiles returns null for an unreadable directory. An unreadable or empty directory
            // copies nothing but still returns true.
            val files = srcDir.listFiles()
            if (files != null && files.size > 0) {
                for (file in files) {
                    // Each child keeps its name directly under destPath.
                    val oneDestinationFile = File(destPath + file.name)
                    if (file.isFile) {
                        if (!copyFile(file, oneDestinationFile)) {
                            return false
                        }
                    } else if (file.isDirectory) {
                        if (!copyDir(file, oneDestinationFile)) {
                            return false
                        }
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * 操作文件拷贝，分块读写
     * @param srcFile 源文件
     * @param destFile 目标文件
     * @return 是否成功
     */
    fun copyFile(srcFile: File?, destFile: File?): Boolean {
        var input: FileInputStream? = null
        var output: FileOutputStream? = null
        try {
            //获取源文件存放路径
            val path = srcFile?.path
            // Missing parent directories are created first, and the mkdirs result is ignored.
            destFile?.parentFile?.apply { if (!exists()) { mkdirs() } }
            //读取源文件
            input = FileInputStream(path)
            //构建目标文件
            output = FileOutputStream(destFile?.path)
            // The file is copied in 1 KB chunks until read returns -1.
            val buffer = ByteArray(1024)
            //开始读取与写出
            //inputStream.read(buffer) 返回-1代表读取完毕
            var read = input.read(buffer)
            while (read != -1) {
                //分块写出
                output.write(buffer, 0, read)
                read = input.read(buffer)
            }
            input.close()
            output.flush()
            try {
                // fsync pushes the written bytes to storage. If it fails, whether through the
                // inner catch or the outer one, the method returns false, so success is reported
                // only after the sync.
                Os.fsync(output.fd)
            } catch (e: IOException) {
                return false
            }
            output.close()
            return true
        } catch (e: FileNotFoundException) {
            TimberWrapper.e(e)
            return false
        } catch (e: Exception) {
            TimberWrapper.e(e)
            return false
        } finally {
            // Closing happens again here so streams are released on early returns and exceptions.
            // Closing a file stream twice has no further effect.
            input?.close()
            output?.close()
        }
    }

    /**
     * 列出文件夹或文件下面的所有文件
     * @return 总大小（字节）
     */
    fun listFiles(src: File, files: MutableList<String?>): Long {
        // For a file, the base is its parent, so the relative part is its name: /data/x.txt gives
        // "/data|x.txt". For a directory, /data/a containing b/c.txt gives "/data/a|b/c.txt".
        var basePath = src.absolutePath
        if (src.isFile) basePath = src.parent
        return listFiles(basePath!!, src, files)
    }

    private fun listFiles(basePath: String, src: File, files: MutableList<String?>): Long {
        var size = 0L
        // A missing path adds no entries and counts 0 bytes.
        if (!src.exists()) return 0
        if (src.isFile) {
            val file = src.absolutePath
            // The +1 skips the separator after basePath.
            val relativefile = file.substring(basePath.length + 1)
            files.add("$basePath|$relativefile") // 原始位置|相对位置
            size = src.length()
        } else { // 文件夹
            src.listFiles()?.forEach {
                // Directory sizes are the sum of every file below them. Directories themselves add
                // no entry.
                size += listFiles(basePath, it, files)
            }
        }
        return size
    }

    @Throws(IOException::class)
    fun copyOrMove(src: File, dest: File, move: Boolean) {
        dest.parentFile.apply { if (!exists()) mkdirs() }
        FileInputStream(src).use { fis -> //创建输入流对象
            FileOutputStream(dest).use { fos -> //创建输出流对象
                val b = ByteArray(1024 * 1024)
                var len = fis.read(b)
                while (len != -1) {
                    fos.write(b, 0, len)
                    // Each 1 MB chunk is synced to disk as it is written, which limits how much
                    // data is unsynced at any point.
                    fos.fd.sync() // 同步写入磁盘
                    len = fis.read(b)
                }
                fos.flush()
            }
        }
        // The source is deleted only after both streams are closed. The delete result is ignored,
        // so a failed delete leaves both copies.
        if (move) {
            src.delete()
        }
    }
}
