/*
 * Finds HDMI displays by checking whether a display's name contains "HDMI", tracks whether one is
 * plugged in, and computes a scale that fits a 1920x1080 design onto one. As a display listener it
 * updates isHDMIDisplayPluggedIn and forwards each event to callback, but only after
 * registerDisplayListener has been called. The scale field is shared state read by Float.scale:
 * calculateHDMILayoutScale sets it and resetScale returns it to 1.
 */
package com.galbero.util

import android.content.Context
import android.content.res.Resources
import android.hardware.display.DisplayManager
import android.view.Display
import com.blankj.utilcode.util.Utils
import com.galbero.util.LogUtil.TimberWrapper

object DisplayUtil : DisplayManager.DisplayListener {
    const val DEFAULT_DISPLAY_ID = Display.DEFAULT_DISPLAY
    /**
     * Fetched from the app context when the object is first accessed.
     */
    private val displayManager =
        Utils.getApp().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    var isHDMIDisplayPluggedIn = false
    /**
     * Receives each display event after the flag is updated and the displays are logged.
     */
    var callback: DisplayManager.DisplayListener? = null

    var scale: Float = 1f

    fun hasHDMIDisplay(): Boolean {
        // With one display or none there is no external display to check.
        return if (displayManager.displays.size <= 1) {
            false
        } else {
            displayManager.displays.any { display ->
                isHDMIDisplay(display)
            }
        }
    }

    fun isHDMIDisplay(displayId: Int): Boolean {
        val display = displayManager.getDisplay(displayId)
        return isHDMIDisplay(display)
    }

    private fun isHDMIDisplay(display: Display?): Boolean {
        // A null display or one without a name counts as not HDMI.
        return null != display && display.name?.contains("HDMI") == true
    }

    fun getHDMIDisplay(): Display? {
        displayManager.displays.forEach { display ->
            if (isHDMIDisplay(display)) {
                return display
            }
        }
        return null
    }

    fun getDisplays(): Array<Display> {
        return displayManager.displays
    }

    fun registerDisplayListener() {
        displayManager.registerDisplayListener(this, null)
    }

    fun unregisterDisplayListener() {
        displayManager.unregisterDisplayListener(this)
    }

    private const val DESIGN_WIDTH = 1920F
    private const val DESIGN_HEIGHT = 1080F

    //1920/1080
    fun calculateHDMILayoutScale(): Float {
        // Uses the first HDMI display found; without one it returns 1 and leaves scale unchanged.
        getHDMIDisplay()?.apply {
            return calculateHDMILayoutScale(this)
        }
        return 1F
    }

    private fun calculateHDMILayoutScale(display: Display): Float {
        val width = display.width
        val height = display.height
        // Fits the tighter side: 2560x1080 has ratio 2.37 above 16:9, so scale = 1080/1080 = 1.0;
        // 1280x1024 has ratio 1.25, so scale = 1280/1920 ≈ 0.667.
        val levelScale = width.toDouble() / height

        scale = if (levelScale > (16F / 9)) {//wider than design size
            height / DESIGN_HEIGHT
        } else {//higher than design size
            width / DESIGN_WIDTH
        }
        TimberWrapper.d("scale: $scale, display: $display")
        return scale
    }

    fun resetScale() {
        scale = 1F
    }

    fun adapt(resources: Resources) {
    }

    override fun onDisplayAdded(displayId: Int) {
        // Only sets the flag; onDisplayRemoved recomputes it from the displays left.
        if (isHDMIDisplay(displayManager.getDisplay(displayId))) {
            isHDMIDisplayPluggedIn = true
        }
        logDisplay()
        callback?.onDisplayAdded(displayId)
    }

    override fun onDisplayRemoved(displayId: Int) {
        // A removed display can no longer be looked up, so the flag follows the displays left.
        isHDMIDisplayPluggedIn = hasHDMIDisplay()
        logDisplay()
        callback?.onDisplayRemoved(displayId)
    }

    override fun onDisplayChanged(displayId: Int) {
        logDisplay()
        callback?.onDisplayChanged(displayId)
    }

    private fun logDisplay() {
        for (display in displayManager.displays) {
            TimberWrapper.d("display: $display")
        }
    }
}
