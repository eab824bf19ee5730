package com.galbero.popup

import android.graphics.Color
import android.view.View.*
import android.widget.*
import androidx.constraintlayout.widget.ConstraintLayout
import com.daimajia.numberprogressbar.NumberProgressBar
import com.galbero.*
import com.galbero.util.DialogHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogTest {
    @Test
    fun dialogsShowRegisterAndRelabelOnLanguageChange() {
        for (d in listOf(ScrollDialog(app), LoadingDialog(app).setInfoText("Wait"), NumberProgressDialog(app), UpgradeDialog(app))) {
            d.show()
            assertSame(d, DialogHelper[d.javaClass.simpleName])
            assertEquals(480 to 320, d.window!!.attributes.run { width to height })
        }
        val d = TextDialog(app).setContentText("Body")
        d.setPositiveText("Go").show()
        val pos = d.all<Button>()[1]
        assertTrue(d.all<TextView>().any { it.text == "Body" })
        DialogHelper.onLanguageChanged()
        assertEquals("OK", pos.text)
        pos.performClick()
        assertFalse(d.isShowing)
        assertNull(DialogHelper["TextDialog"])
        d.setPositiveText("Go")
        assertFalse(d.onLanguageChanged())
        assertEquals("Go", pos.text)
    }

    @Test
    fun dividerProgressClampAndMarginFollowTheButtonsAndBar() {
        val d = NumberProgressDialog(app)
        d.show()
        val divider = d.all<ConstraintLayout>()[0].getChildAt(2)
        val bar = d.all<NumberProgressBar>()[0]
        val info = d.all<TextView>().last()
        d.hidePositiveButton()
        assertEquals(VISIBLE, divider.visibility)
        d.hideNegativeButton()
        assertEquals(GONE, divider.visibility)
        d.showPositiveButton()
        assertEquals(VISIBLE, divider.visibility)
        assertEquals(100, d.setProgress(150).let { bar.progress })
        assertEquals(0, d.setProgress(-5).let { bar.progress })
        fun margin() = (info.layoutParams as ConstraintLayout.LayoutParams).topMargin
        assertEquals(0, d.hideProgressView().let { margin() })
        assertEquals(15, d.showProgressView().let { margin() })
        assertEquals(VISIBLE, bar.visibility)
    }

    @Test
    fun upgradeDialogCanBeLeftOnlyAfterAResult() {
        val d = UpgradeDialog.show(app)
        val close = d.all<ImageView>()[0]
        val texts = d.all<TextView>()
        assertEquals(listOf("Upgrade", "Upgrading, please wait…"), listOf(texts[0].text, texts.last().text))
        assertEquals(listOf(GONE, GONE, GONE), (d.all<Button>() + close).map { it.visibility })
        d.showFailInfo("Failed")
        assertEquals(VISIBLE, close.visibility)
        assertEquals(GONE, d.all<ProgressBar>()[0].visibility)
        assertEquals(Color.RED, texts.last().currentTextColor)
        assertTrue(d.onLanguageChanged())
        assertEquals("Failed", texts.last().text)
    }
}
