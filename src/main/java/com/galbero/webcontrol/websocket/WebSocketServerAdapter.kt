package com.galbero.webcontrol.websocket

import com.galbero.util.LogUtil
import java.net.InetSocketAddress
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

open class WebSocketServerAdapter(address: InetSocketAddress) : WebSocketServer(address) {
    protected var conn: WebSocket? = null
        set(value) {
            field = value
            LogUtil.TimberWrapper.v("conn: $conn")
        }

    init {
        isReuseAddr = true
    }

    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
        LogUtil.TimberWrapper.d("onOpen, conn: $conn, handshake: $handshake")
        this.conn?.close()
        this.conn = conn
    }

    override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
        LogUtil.TimberWrapper.w("onClose, conn: $conn, code: $code, reason: $reason, remote: $remote")
    }

    override fun onMessage(conn: WebSocket?, message: String?) {
        LogUtil.TimberWrapper.d("onMessage, conn: $conn, message: $message")
    }

    override fun onError(conn: WebSocket?, ex: Exception?) {
        LogUtil.TimberWrapper.w("onError, conn: $conn, ex: $ex")
    }

    override fun onStart() {
        LogUtil.TimberWrapper.d("onStart")
    }
}
