/*
 * Drives DisplayUtil with Robolectric's display shadows: first a plain display, then one HDMI
 * display, then a second HDMI display of another size. At each step it checks HDMI detection, the
 * layout scale derived from the connected display, and the order in which the registered listener
 * sees displays being added and removed.
 */
package com.galbero.util

import android.hardware.display.DisplayManager
import android.widget.TextView
import com.galbero.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class DisplayUtilTest {
    @Test
    fun hdmiDisplayIsFoundScaledAndReported() {
        // Each entry is + or - followed by the plug-in flag as read inside the listener. The
        // expected list therefore also shows that the flag is already updated when the listener
        // runs.
        val seen = mutableListOf<String>()
        DisplayUtil.callback = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(id: Int) { seen += "+${DisplayUtil.isHDMIDisplayPluggedIn}" }
            override fun onDisplayRemoved(id: Int) { seen += "-${DisplayUtil.isHDMIDisplayPluggedIn}" }
            override fun onDisplayChanged(id: Int) {}
        }
        display()
        idle()
        assertFalse(DisplayUtil.hasHDMIDisplay())
        val id = display("w1280dp-h1024dp", "HDMI-A").displayId
        idle()
        assertTrue(DisplayUtil.hasHDMIDisplay() && DisplayUtil.isHDMIDisplay(id))
        assertEquals(id, DisplayUtil.getHDMIDisplay()!!.displayId)
        DisplayUtil.calculateHDMILayoutScale()
        // These values put the scale at 2/3 for the 1280×1024 HDMI display: 22 × 2/3 ≈ 14.67, and
        // a scaled text size of 30 becomes 20.
        assertEquals(14.67f, 22f.scale(), 0.01f)
        assertEquals(20f, TextView(app).apply { setTextSizeScaled(30f) }.textSize, 0.01f)
        ShadowDisplayManager.removeDisplay(id)
        display("w2560dp-h1080dp", "HDMI-B")
        idle()
        DisplayUtil.calculateHDMILayoutScale()
        // A 2560×1080 display leaves the scale at exactly 1.
        assertEquals(1f, DisplayUtil.scale)
        assertEquals(listOf("+false", "+true", "-false", "+true"), seen)
    }
}
