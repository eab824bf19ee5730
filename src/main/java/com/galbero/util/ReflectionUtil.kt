package com.galbero.util

import android.app.Dialog
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.IBinder
import android.view.Display
import android.view.IRotationWatcher
import android.view.IWindowManager
import android.view.Surface
import com.blankj.utilcode.util.Utils

/**
 * Hidden framework calls. A failure is logged, not thrown.
 */
object ReflectionUtil {
    private val windowManager: IWindowManager? by lazy {
        try {
            val binder = Class.forName("android.os.ServiceManager")
                .getMethod("getService", String::class.java)
                .invoke(null, Context.WINDOW_SERVICE) as IBinder?
            IWindowManager.Stub.asInterface(binder)
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
            null
        }
    }

    /**
     * Tries watchRotation(watcher, display 0), then the older watchRotation(watcher).
     */
    fun watchRotation(watcher: IRotationWatcher) {
        val wm = windowManager ?: return
        try {
            try {
                wm.javaClass.getMethod("watchRotation", IRotationWatcher::class.java, Int::class.javaPrimitiveType)
                    .invoke(wm, watcher, Display.DEFAULT_DISPLAY)
            } catch (e: NoSuchMethodException) {
                wm.javaClass.getMethod("watchRotation", IRotationWatcher::class.java).invoke(wm, watcher)
            }
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
        }
    }

    fun removeRotationWatcher(watcher: IRotationWatcher) {
        try {
            windowManager?.removeRotationWatcher(watcher)
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
        }
    }

    /**
     * The default display's rotation in degrees.
     */
    fun getRotation(): Int {
        val displayManager = Utils.getApp().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        return getRotation(displayManager.getDisplay(Display.DEFAULT_DISPLAY)?.rotation ?: Surface.ROTATION_0)
    }

    /**
     * A Surface.ROTATION_* value in degrees: 0, 90, 180 or 270.
     */
    fun getRotation(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_90 -> 90
        Surface.ROTATION_180 -> 180
        Surface.ROTATION_270 -> 270
        else -> 0
    }

    /**
     * Dialog's private cancelable flag.
     */
    fun isCancelable(dialog: Dialog): Boolean = try {
        Dialog::class.java.getDeclaredField("mCancelable").apply { isAccessible = true }.getBoolean(dialog)
    } catch (e: Exception) {
        LogUtil.TimberWrapper.w(e)
        false
    }
}
