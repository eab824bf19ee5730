/*
 * Base server that the port-specific servers extend. It binds the given address with address
 * reuse, so a restarted server can rebind at once, and checks for lost connections on a 30-second
 * interval. Every callback is empty, so subclasses override only the events they need.
 */
package com.galbero.webcontrol.server;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class WSSWrapper extends WebSocketServer {
    /**
     * One fixed port per server kind; DisplayWSS binds the display port.
     */
    protected static final int DISPLAY_WEBSOCKET_PORT = 9001;
    protected static final int CONTROL_WEBSOCKET_PORT = 9002;
    protected static final int PRINT_WEBSOCKET_PORT = 9003;
    protected static final int SCPI_WEBSOCKET_PORT = 9004;

    public WSSWrapper(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        setConnectionLostTimeout(30);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {

    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {

    }

    @Override
    public void onMessage(WebSocket conn, String message) {

    }

    @Override
    public void onError(WebSocket conn, Exception ex) {

    }

    @Override
    public void onStart() {

    }
}
