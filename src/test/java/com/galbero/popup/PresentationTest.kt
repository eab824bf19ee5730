package com.galbero.popup

import android.app.Activity
import android.graphics.Color
import android.view.*
import android.view.Gravity.*
import android.view.View.*
import android.widget.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.*
import androidx.lifecycle.Lifecycle.State.*
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.galbero.*
import com.galbero.webcontrol.Greeting
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PresentationTest {
    private fun BasePresentation.at(x: Int, y: Int, w: Int, h: Int) =
        window!!.attributes.let { show(x, y, w, h); listOf(it.x, it.y, it.gravity) }.also { dismiss() }

    private fun BasePresentation.tapOutside() = onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))

    @Test
    fun presentationsShowBesideTheAnchorAndRelabel() {
        for (p in listOf(TitlePresentation(app, display()), LoadingPresentation(app, display()), SplashPresentation(app, display())).map { it.typed() }) {
            p.showCenter()
            assertEquals(CENTER, p.window!!.attributes.gravity)
        }
        val p = DialogPresentation(app, display(), 400, 300).typed()
        var got: BasePresentation? = null
        p.setPositiveListener(object : OnClickListener {
            override fun onClick(v: View, presentation: BasePresentation) { got = presentation }
        })
        p.setPositiveText("Go")
        p.show(100, 50, 200, 40)
        assertEquals(listOf(310, 50, START or TOP), p.window!!.attributes.run { listOf(x, y, gravity) })
        val pos = p.all<TextView>()[2]
        assertTrue(p.onLanguageChanged())
        assertEquals("OK", pos.text)
        pos.performClick()
        assertSame(p, got)
        p.tapOutside()
        assertFalse(p.isShowing)
        assertFalse(p.onLanguageChanged())
    }

    @Test
    fun anchorPlacementFallsBackToTheLeftAboveThenCentre() {
        val p = BasePresentation(app, display(), 400, 500).typed()
        assertEquals(listOf(310, 60, START or TOP), p.at(700, 520, 200, 40))
        assertEquals(listOf(0, 0, CENTER), p.at(700, 200, 200, 50))
    }

    @Test
    fun upgradePresentationStaysUntilAResult() {
        val p = UpgradePresentation(app, display()).typed()
        p.show()
        val close = p.all<ImageView>()[0]
        val info = p.all<TextView>().last()
        assertEquals(listOf(GONE, GONE, GONE), (p.all<TextView>().subList(1, 3) + close).map { it.visibility })
        p.tapOutside()
        assertTrue(p.isShowing)
        p.showSuccessInfo("Done")
        assertEquals(listOf(VISIBLE, GONE), listOf(close, p.all<ProgressBar>()[0]).map { it.visibility })
        assertEquals(Color.GREEN to "Done", info.currentTextColor to info.text)
    }

    @Test
    fun toastPresentationWrapsAndDismissesAfterTwoSeconds() {
        assertNull(ToastPresentation.show(app, null, "x"))
        val t = ToastPresentation(app, display()).setMessage("Saved").typed()
        t.show()
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, t.window!!.attributes.width)
        idle(1900)
        assertTrue(t.isShowing)
        idle(200)
        assertFalse(t.isShowing)
    }

    @Test
    fun composePresentationDrivesItsLifecycle() {
        var composed = 0
        val p = object : ComposePresentation(app, display()) {
            override val content: @Composable () -> Unit = { composed++ }
        }.typed()
        p.show()
        idle()
        val lifecycle = p.all<ComposeView>()[0].findViewTreeLifecycleOwner()!!.lifecycle
        assertEquals(1, composed)
        assertEquals(STARTED, lifecycle.currentState)
        p.dismiss()
        assertEquals(CREATED, lifecycle.currentState)
        p.show() // shown again: composed and started anew
        idle()
        assertEquals(2 to STARTED, composed to lifecycle.currentState)
    }

    @Test
    fun popupWindowComposesGreetingAtTheFixedCentre() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        lateinit var cv: ComposeView
        val w = object : BasePopupWindow(act) {
            override fun onCreateView(composeView: ComposeView) {
                cv = composeView
                composeView.setContent { Greeting("Lib") }
            }
        }.create()
        w.width = 400
        w.height = 200
        w.show(act.window.decorView)
        idle()
        val lp = w.contentView.rootView.layoutParams as WindowManager.LayoutParams
        assertEquals(312 to 200, lp.x to lp.y)
        fun SemanticsNode.texts(): List<String> =
            config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + children.flatMap { it.texts() }
        assertEquals(listOf("Hello Lib!"), (cv.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode.texts())
        val lifecycle = cv.findViewTreeLifecycleOwner()!!.lifecycle
        assertEquals(RESUMED, lifecycle.currentState)
        w.dismiss()
        assertEquals(DESTROYED, lifecycle.currentState)
    }
}
