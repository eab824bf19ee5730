/*
 * Android service that, when started, serves HTTP on port 8080 through the default AsyncServer,
 * starts the web socket servers and forwards display rotation changes to the display web socket
 * server. The rotation watcher is registered in onCreate and removed in onDestroy, which also
 * stops the AsyncServer, the HTTP server and the socket manager.
 */
package com.galbero.webcontrol

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.view.IRotationWatcher
import com.koushikdutta.async.AsyncServer
import com.galbero.util.LogUtil
import com.galbero.util.ReflectionUtil
import com.galbero.webcontrol.http.WebControlHttpServer
import com.galbero.webcontrol.websocket.WebSocketServerManager

class MainService : Service() {
    private val webControlHttpServer = WebControlHttpServer()
    private val asyncServer = AsyncServer.getDefault()

    override fun onCreate() {
        super.onCreate()
        ReflectionUtil.watchRotation(rotationWatcher)
    }

    /** defines an interface for callbacks when rotation changes */
    private val rotationWatcher: IRotationWatcher.Stub = object : IRotationWatcher.Stub() {
        override fun onRotationChanged(rotation: Int) {
            LogUtil.TimberWrapper.d("rotation: " + rotation + ", displayMetrics: " + resources.displayMetrics)

            // The raw rotation value is converted by ReflectionUtil before the display socket
            // server receives it.
            WebSocketServerManager.displayWebSocketServer.rotation = ReflectionUtil.getRotation(rotation)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.TimberWrapper.d("service start...")

        // Repeated start commands do not listen on 8080 again while the default AsyncServer is
        // already running.
        if (!asyncServer.isRunning) {
            webControlHttpServer.listen(asyncServer, 8080)
        }

        WebSocketServerManager.start()

        // Don't restart if killed
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        ReflectionUtil.removeRotationWatcher(rotationWatcher)

        asyncServer.stop()
        webControlHttpServer.stop()
        WebSocketServerManager.stop()

        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
