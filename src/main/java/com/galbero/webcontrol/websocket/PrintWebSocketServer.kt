package com.galbero.webcontrol.websocket

import com.galbero.util.LogUtil
import com.galbero.webcontrol.Constants
import eu.chainfire.libsuperuser.Shell
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.java_websocket.WebSocket

class PrintWebSocketServer : ScreenWebSocketServer(InetSocketAddress(Constants.WEB_SOCKET_PRINT_PORT)) {
    override fun onMessage(conn: WebSocket?, message: String?) {
        super.onMessage(conn, message)
        LogUtil.TimberWrapper.d("message: $message")
        when (message) {
            Constants.TAKE_SCREENSHOT -> handler.sendEmptyMessage(MSG_TAKE_SCREEN_SHOT)
            Constants.RECORD_SCREEN_START -> startScreenRecord()
            Constants.RECORD_SCREEN_STOP -> stopScreenRecord()
        }
    }

    private var screenRecordTask: Job? = null

    private fun startScreenRecord() {
        // A recording already running is kept; a second start would run a second recorder on its file.
        if (screenRecordTask?.isActive == true) return
        stopScreenSharingFlag.set(false)
        handler.sendEmptyMessage(MSG_SCREEN_RECORD)
        val recordFile = File("/mnt/tmp/record.mp4")
        if (recordFile.exists()) {
            val delete = recordFile.delete()
            LogUtil.TimberWrapper.d("recordFile exists, delete: $delete")
        }

        screenRecordTask = CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.IO) {
                Shell.Pool.SU_2.run("screenrecord /mnt/tmp/record.mp4")
            }
        }
    }

    private fun stopScreenRecord() {
        stopScreenSharingFlag.set(true)
        handler.removeMessages(MSG_SCREEN_RECORD)
        resetScreenShotSize()
        screenRecordTask?.cancel()
        try {
            val run = Shell.Pool.SU_2.run("ps |grep screenrecord|cut -c 9-15|xargs kill -2")
            LogUtil.TimberWrapper.d("run: $run")
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
        }
        // Wait briefly, then make the recording accessible
        CoroutineScope(Dispatchers.IO).launch {
            delay(100)
            try {
                Shell.Pool.SU_2.run("chmod 777 /mnt/tmp/record.mp4")
            } catch (e: Exception) {
                LogUtil.TimberWrapper.w(e)
            }
        }
    }
}
