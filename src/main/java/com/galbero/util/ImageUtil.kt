package com.galbero.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.blankj.utilcode.util.ShellUtils
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * Screen captures through the device's screencap tool, run in the root shell.
 */
object ImageUtil {
    fun screencap(displayId: Int, fileName: String): Boolean {
        val result = ShellUtils.execCmd("screencap -d $displayId -p $fileName", true)
        if (result.result != 0) {
            LogUtil.TimberWrapper.w("screencap failed: $result")
        }
        return result.result == 0
    }

    /**
     * The display's picture turned by [rotation] degrees, or null when it could not be taken.
     */
    fun screenshot(displayId: Int, width: Int, height: Int, rotation: Int): Bitmap? {
        val file = File(Utils.getApp().cacheDir, "screenshot_$displayId.png")
        if (!screencap(displayId, file.absolutePath)) return null
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
        LogUtil.TimberWrapper.v("screenshot ${bitmap.width}x${bitmap.height} of a ${width}x$height display")
        if (rotation == 0) return bitmap
        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (rotated != bitmap) bitmap.recycle()
        return rotated
    }
}
