/*
 * The binder keeps client callbacks in a RemoteCallbackList and fans each incoming event out to
 * all of them, choosing the callback method by the event's type string.
 */
package com.galbero.webcontrol

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.RemoteCallbackList
import android.os.RemoteException
import com.galbero.util.LogUtil

/**
 * Service exposing [IWebControl] to bound clients.
 *
 * Clients register an [IWebControlCallback]; tap events received through
 * [IWebControl.onEvent] are broadcast to every registered callback.
 */
class WebControlService : Service() {
    /**
     * RemoteCallbackList tracks callbacks by their binder and drops those whose client process has
     * died.
     */
    private val mCallbacks = RemoteCallbackList<IWebControlCallback>()

    private val mBinder = object: IWebControl.Stub() {
        override fun onEvent(type: String?, downTime: Long, eventTime: Long, x: Float, y: Float) {
            broadcastCallback(type, downTime, eventTime, x, y)
        }

        override fun registerCallback(cb: IWebControlCallback?) {
            if (null != cb) {
                mCallbacks.register(cb)
            }
        }

        override fun unregisterCallback(cb: IWebControlCallback?) {
            if (null != cb) {
                mCallbacks.unregister(cb)
            }
        }
    }

    private fun broadcastCallback(type: String?, downTime: Long, eventTime: Long, x: Float, y: Float) {
        // beginBroadcast snapshots the registered callbacks and returns their count;
        // finishBroadcast must follow before another broadcast can begin.
        val callbackCount = mCallbacks.beginBroadcast()
        for (i in 0 until callbackCount) {
            try {
                // Only up, move and down are dispatched; any other type, including null, is
                // skipped for every callback.
                when (type) {
                    "up" -> mCallbacks.getBroadcastItem(i)
                        ?.onTapUp(downTime, eventTime, x, y)
                    "move" -> mCallbacks.getBroadcastItem(i)
                        ?.onTapMove(downTime, eventTime, x, y)
                    "down" -> mCallbacks.getBroadcastItem(i)
                        ?.onTapDown(downTime, eventTime, x, y)
                }
            } catch (e: RemoteException) {
                // A failing client is logged and the loop goes on, so one broken callback does not
                // stop delivery to the others.
                LogUtil.TimberWrapper.w(e)
            }
        }
        mCallbacks.finishBroadcast()
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }
}
