package com.galbero.webcontrol.websocket

import com.blankj.utilcode.util.NetworkUtils
import com.koushikdutta.async.callback.CompletedCallback
import com.galbero.util.LogUtil
import com.galbero.webcontrol.Constants
import com.galbero.webcontrol.scpi.SCPIConnector
import java.net.InetSocketAddress
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake

class SCPIWebSocketServer : WebSocketServerAdapter(InetSocketAddress(Constants.WEB_SOCKET_COMMAND_PORT)) {
    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
        super.onOpen(conn, handshake)
        SCPIConnector.sendMessage2SCPIServer("*idn?", CompletedCallback { ex ->
            val localIPv4 = NetworkUtils.getIPAddress(true)
            // A client gone before the reply is skipped: a send to it would throw on AsyncServer's
            // thread, which the HTTP server shares. Nothing is connected when the instrument is not.
            if (ex == null && conn != null && conn.isOpen) {
                conn.send(SCPIConnector.getHexString(" * Connected to: TCPIP::$localIPv4::INSTR"))
            }
        })
    }

    private val scpiDataCallback: SCPIConnector.ResultCallback = object : SCPIConnector.ResultCallback {
        override fun onResultAvailable(strData: String, hexData: String) {
            if (conn?.isOpen == true) conn!!.send(hexData)
        }
    }

    private val scpiCompletedCallback: CompletedCallback = CompletedCallback { ex ->
        LogUtil.TimberWrapper.w(ex)
    }

    override fun onMessage(conn: WebSocket?, message: String?) {
        super.onMessage(conn, message)
        if (!SCPIConnector.hasResultCallback(scpiDataCallback)) {
            SCPIConnector.addResultCallback(scpiDataCallback)
        }
        if (message != null) {
            SCPIConnector.sendMessage2SCPIServer(message, scpiCompletedCallback)
        }
    }
}
