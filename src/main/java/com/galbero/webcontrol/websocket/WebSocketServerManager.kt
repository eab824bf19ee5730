package com.galbero.webcontrol.websocket

object WebSocketServerManager {
    var started = false

    val displayWebSocketServer: DisplayWebSocketServer = DisplayWebSocketServer()
    private val controlWebSocketServer: ControlWebSocketServer = ControlWebSocketServer()
    private val printWebSocketServer: PrintWebSocketServer = PrintWebSocketServer()
    private val scpiWebSocketServer: SCPIWebSocketServer = SCPIWebSocketServer()

    fun start() {
        if (started) return
        displayWebSocketServer.start()
        controlWebSocketServer.start()
        printWebSocketServer.start()
        scpiWebSocketServer.start()
        started = true
    }

    fun stop() {
        started = false
        displayWebSocketServer.stop()
        controlWebSocketServer.stop()
        printWebSocketServer.stop()
        scpiWebSocketServer.stop()
    }
}
