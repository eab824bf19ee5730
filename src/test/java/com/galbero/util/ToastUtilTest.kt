/*
 * Checks ToastUtil's queue. Nothing shows while toasts are switched off, an immediate toast jumps
 * ahead, a text already waiting is not shown twice, and a burst is cut short.
 */
package com.galbero.util

import android.widget.Toast.*
import com.galbero.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast.*

@RunWith(RobolectricTestRunner::class)
class ToastUtilTest {
    @Test
    fun toastsQueueImmediateFirstDropRepeatsAndTrimBursts() {
        ToastUtil.show("closed", LENGTH_SHORT)
        ToastUtil.isOpenToast = true
        ToastUtil.showShort("a%d", 1)
        ToastUtil.show("b", LENGTH_SHORT)
        ToastUtil.show("a1", LENGTH_SHORT)
        ToastUtil.showLong("now", immediately = true)
        // The waits are 0 ms, then 3500 ms for the long toast, then 2000 ms for each short one.
        // The last read still sees a1 because nothing new was shown, so the count stays at 3.
        val shown = listOf(0L, 3500, 2000, 2000).map { idle(it); getTextOfLatestToast() }
        assertEquals(listOf("now", "b", "a1", "a1"), shown)
        assertEquals(3, shownToastCount())
        (1..8).forEach { ToastUtil.show("t$it", LENGTH_SHORT) }
        idle()
        // Only t6 appears, and after cancel the count rises by just one. So t1 to t5 were dropped
        // from the burst, and cancel discarded t7 and t8.
        assertEquals("t6", getTextOfLatestToast())
        ToastUtil.cancel()
        idle(2000)
        assertEquals(4, shownToastCount())
    }
}
