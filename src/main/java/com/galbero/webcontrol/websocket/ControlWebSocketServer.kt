package com.galbero.webcontrol.websocket

import android.os.SystemClock
import com.blankj.utilcode.util.ShellUtils
import com.galbero.util.LogUtil
import com.galbero.util.WebControlManager
import com.galbero.webcontrol.Constants
import java.net.InetSocketAddress
import org.java_websocket.WebSocket
import org.json.JSONException
import org.json.JSONObject

/**
 * Control from the browser: mouse presses become taps for WebControlService's callbacks, and the
 * home, back and menu buttons press those keys on the device.
 */
class ControlWebSocketServer : WebSocketServerAdapter(InetSocketAddress(Constants.WEB_SOCKET_CONTROL_PORT)) {
    override fun onMessage(conn: WebSocket?, message: String?) {
        super.onMessage(conn, message)
        try {
            val json = JSONObject(message ?: "")
            when (json.optString(Constants.EVENT_PARAM_TYPE)) {
                Constants.CONTROL_KEY_DOWN -> tap("down", json)
                Constants.CONTROL_KEY_MOVE -> tap("move", json)
                Constants.CONTROL_KEY_UP -> tap("up", json)
                Constants.CONTROL_HOME -> pressKey("KEYCODE_HOME")
                Constants.CONTROL_BACK -> pressKey("KEYCODE_BACK")
                Constants.CONTROL_MENU -> pressKey("KEYCODE_MENU")
                else -> LogUtil.TimberWrapper.w("ignored control message: $message")
            }
        } catch (e: JSONException) {
            LogUtil.TimberWrapper.w(e)
        }
    }

    private fun tap(type: String, json: JSONObject) {
        val eventTime = SystemClock.uptimeMillis()
        WebControlManager.onEvent(
            type,
            eventTime - json.optLong(Constants.EVENT_PARAM_DOWN_DELTA),
            eventTime,
            json.optDouble(Constants.EVENT_PARAM_CLIENTX).toFloat(),
            json.optDouble(Constants.EVENT_PARAM_CLIENTY).toFloat()
        )
    }

    private fun pressKey(keyCode: String) {
        val result = ShellUtils.execCmd("input keyevent $keyCode", true)
        LogUtil.TimberWrapper.d("key $keyCode: $result")
    }
}
