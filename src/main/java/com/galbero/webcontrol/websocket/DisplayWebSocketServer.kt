package com.galbero.webcontrol.websocket

import com.galbero.webcontrol.Constants
import java.net.InetSocketAddress
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake

/**
 * Screen frames: a client that connects starts the screen-sharing loop, which stops when it leaves.
 */
class DisplayWebSocketServer : ScreenWebSocketServer(InetSocketAddress(Constants.WEB_SOCKET_SCREEN_PORT)) {
    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
        super.onOpen(conn, handshake)
        // A new client is sent the screen size with its first frame.
        resetScreenShotSize()
        stopScreenSharingFlag.set(false)
        handler.removeMessages(MSG_SCREEN_SHARING)
        handler.sendEmptyMessage(MSG_SCREEN_SHARING)
    }

    override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
        super.onClose(conn, code, reason, remote)
        if (conn == this.conn) {
            stopScreenSharingFlag.set(true)
            handler.removeMessages(MSG_SCREEN_SHARING)
        }
    }
}
