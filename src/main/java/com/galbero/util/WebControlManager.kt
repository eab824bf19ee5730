/*
 * Keeps one process-wide binding to the web control service and forwards touch-style events to it
 * through the IWebControl interface. bindService must be called first. Until the connection
 * arrives, remoteService is null, and onEvent and both callback methods do nothing. Set the
 * callback field before binding, because the connection registers whatever that field holds when
 * the service connects.
 */
package com.galbero.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.galbero.webcontrol.IWebControl
import com.galbero.webcontrol.IWebControlCallback

object WebControlManager {

    private var remoteService: IWebControl? = null

    var callback: IWebControlCallback.Stub? = null

    private val controlConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            LogUtil.d("onServiceConnected, name: $name, service: $service")
            remoteService = IWebControl.Stub.asInterface(service)
            // Registration runs on every connect, so a service that restarts gets the current
            // callback again.
            registerCallback(callback)
            if (remoteService == null) {
                LogUtil.d("GuardService Bind Fail, Serial Service is Null.")
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Unregistering runs before remoteService is cleared. A RemoteException from the lost
            // binder is logged, not thrown.
            unregisterCallback(callback)
            remoteService = null
        }
    }

    private val controlIntent = Intent().apply {
        val action = "com.galbero.webcontrol.WebControlService"
        `package` = "com.galbero.webcontrol"
        setAction(action)
    }

    fun bindService(context: Context) {
        context.bindService(controlIntent, controlConnection, Context.BIND_AUTO_CREATE)
    }

    @Throws(RemoteException::class)
    fun onEvent(
        type: String, downTime: Long,
        eventTime: Long,
        x: Float,
        y: Float
    ) {
        remoteService?.onEvent(type, downTime, eventTime, x, y)
    }

    fun registerCallback(cb: IWebControlCallback?) {
        try {
            remoteService?.registerCallback(cb)
        } catch (e: RemoteException) {
            LogUtil.w(e)
        }
    }

    fun unregisterCallback(cb: IWebControlCallback?) {
        try {
            remoteService?.unregisterCallback(cb)
        } catch (e: RemoteException) {
            LogUtil.w(e)
        }
    }
}
