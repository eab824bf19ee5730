package com.galbero.webcontrol.websocket

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.Display
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import com.galbero.util.ImageUtil
import com.galbero.util.LogUtil
import com.galbero.util.ReflectionUtil
import com.galbero.webcontrol.Constants
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicBoolean
import org.java_websocket.WebSocket
import org.json.JSONObject

open class ScreenWebSocketServer(address: InetSocketAddress) : WebSocketServerAdapter(address) {
    companion object {
        const val MSG_SCREEN_SHARING = 0x0
        const val MSG_TAKE_SCREEN_SHOT = 0x1
        const val MSG_SCREEN_RECORD = 0x2
    }

    protected val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_SCREEN_SHARING -> screenSharing(
                    handler,
                    onlyDefaultDisplay = true,
                    loopMessage = MSG_SCREEN_SHARING
                )
                MSG_TAKE_SCREEN_SHOT -> takeScreenShot()
                MSG_SCREEN_RECORD -> screenSharing(
                    handler,
                    onlyDefaultDisplay = true,
                    loopMessage = MSG_SCREEN_RECORD,
                )
            }
        }
    }

    private fun takeScreenShot() {
        val conn = conn
        if (conn == null || !conn.isOpen) return


        val metrics: DisplayMetrics = Utils.getApp().resources.displayMetrics
        val screenshot = ImageUtil.screenshot(
            Display.DEFAULT_DISPLAY,
            metrics.widthPixels,
            metrics.heightPixels,
            rotation = rotation
        )
        LogUtil.TimberWrapper.d("screenshot: $screenshot, width: ${screenshot?.width}, height: ${screenshot?.height}")

        val bitmap2Bytes =
            ImageUtils.bitmap2Bytes(screenshot)
        LogUtil.TimberWrapper.d("bitmap2Bytes, size: ${bitmap2Bytes?.size}")
        try {
            if (bitmap2Bytes != null && 0 != bitmap2Bytes.size) {
                LogUtil.TimberWrapper.d("screenshot size: ${bitmap2Bytes.size}")
                conn.send(bitmap2Bytes)
            }
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
        } finally {
            screenshot?.recycle()
        }
    }

    private fun screenSharing(
        sharingHandler: Handler,
        onlyDefaultDisplay: Boolean = true,
        loopMessage: Int
    ) {
        val conn = conn
        if (conn == null || !conn.isOpen) return


        val metrics: DisplayMetrics = Utils.getApp().resources.displayMetrics
        val screenshot = ImageUtil.screenshot(
            Display.DEFAULT_DISPLAY,
            metrics.widthPixels,
            metrics.heightPixels,
            rotation = rotation
        )
        LogUtil.TimberWrapper.d("screenshot: $screenshot, width: ${screenshot?.width}, height: ${screenshot?.height}, rotation: $rotation")
        if (screenshot != null) {
            if (screenshot.width != lastScreenShotWidth || screenshot.height != lastScreenShotHeight) {
                lastScreenShotWidth = screenshot.width
                lastScreenShotHeight = screenshot.height
                sendScreenShotSize(
                    lastScreenShotWidth,
                    lastScreenShotHeight
                )
            }
        }

        val bitmap2Bytes =
            ImageUtils.bitmap2Bytes(screenshot)
        try {
            if (bitmap2Bytes != null && 0 != bitmap2Bytes.size) {
                LogUtil.TimberWrapper.d("screenshot size: ${bitmap2Bytes.size}")
                conn.send(bitmap2Bytes)
            }
            if (!stopScreenSharingFlag.get()) {
                //越快截屏频率越高
                sharingHandler.sendEmptyMessageDelayed(loopMessage, 1)
            }
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
        } finally {
            screenshot?.recycle()
        }
    }

    private fun sendScreenShotSize(width: Int, height: Int) {
        LogUtil.TimberWrapper.d("sendScreenShotSize, width: $width, height: $height ")
        val jsonObject = JSONObject()
        jsonObject.put(Constants.SCREEN_WIDTH, width)
        jsonObject.put(Constants.SCREEN_HEIGHT, height)
        val conn = conn
        if (conn != null && conn.isOpen) {
            conn.send(jsonObject.toString())
        }
    }

    var lastScreenShotWidth = 0
    var lastScreenShotHeight = 0

    protected fun resetScreenShotSize() {
        lastScreenShotWidth = 0
        lastScreenShotHeight = 0
    }

    var rotation = ReflectionUtil.getRotation()
        set(rotation) {
            field = rotation
            LogUtil.TimberWrapper.d("rotation: $rotation")
        }

    val stopScreenSharingFlag = AtomicBoolean(true)
}
