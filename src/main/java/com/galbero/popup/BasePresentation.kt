/*
 * Shows a Presentation on a given display with a fixed-size ConstraintLayout root, either centred
 * or placed beside an anchor view. Subclasses add views in onAddContentView before the root
 * becomes content. The show(...) overloads set xOffset, yOffset and gravity, and onStart copies
 * the size and offsets into the window, so placement must be decided before show() runs. Shown and
 * dismissed instances are added to and removed from PresentationHelper.
 */
package com.galbero.popup

import android.app.Presentation
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.Display
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galbero.util.DisplayUtil
import com.galbero.util.LogUtil
import com.galbero.util.PresentationHelper
import com.galbero.util.ReflectionUtil

open class BasePresentation: Presentation {
    open fun onAddContentView() {}

    /**
     * Set once by the constructors, in px or MATCH_PARENT; used for the content layout params, the
     * window size and as the popup size in the placement math, where MATCH_PARENT counts as -1.
     */
    val width: Int
    val height: Int

    /**
     * Written by the show overloads and showCenter, and read only in onStart as window x and y,
     * measured from the current gravity.
     */
    protected var xOffset = 0
    protected var yOffset = 0
    protected val root = ConstraintLayout(context).apply {
        setBackgroundColor(Color.parseColor("#2D393E"))
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }
    protected val set = ConstraintSet()
    var ySpace = 0
    val location = intArrayOf(0, 0)
    /**
     * Gap added to the computed x offset; ySpace does the same for y and defaults to 0.
     */
    var xSpace = 10

    constructor(context: Context, display: Display): this(context, display, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    constructor(context: Context, display: Display, w: Int, h: Int): super(context, display) {
        width = w; height = h
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        window?.setGravity(Gravity.CENTER)
    }

    constructor(context: Context, display: Display, theme: Int): this(context, display, theme, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    constructor(context: Context, display: Display, theme: Int, w: Int, h: Int): super(context, display, theme) {
        width = w; height = h
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        window?.setGravity(Gravity.CENTER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onAddContentView()
        // Content uses width and height; touches outside cancel by default until setCanceled
        // changes it.
        setContentView(root, ConstraintLayout.LayoutParams(width, height))
        setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()

        window?.setLayout(width, height)
        window?.attributes?.apply {
            x = xOffset
            y = yOffset
        }
    }

    fun setBackgroundColor(color: Int): BasePresentation {
        root.setBackgroundColor(color)
        return this
    }

    fun setGravity(gravity: Int): BasePresentation {
        window?.setGravity(gravity)
        return this
    }

    fun setCanceled(cancel: Boolean): BasePresentation {
        setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setType(type: Int): BasePresentation {
        window?.setType(type)
        return this
    }

    /**
     * Uses the anchor's on-screen position and current size, so an anchor not yet laid out gives a
     * width and height of 0.
     */
    fun show(anchor: View) {
        anchor.getLocationOnScreen(location)
        LogUtil.TimberWrapper.d("location: ${location[0]}, ${location[1]}")
        show(location[0], location[1], anchor.width, anchor.height)
    }

    override fun show() {
        super.show()
        PresentationHelper.add(this)
    }

    override fun dismiss() {
        super.dismiss()
        PresentationHelper.remove(this)
    }

    override fun getResources(): Resources {
        DisplayUtil.adapt(super.getResources())
        return super.getResources()
    }

    open fun onLanguageChanged(result: Boolean): Boolean {
        return false
    }

    /**
     * Returns false while hidden; otherwise the result of the subclass hook, which defaults to
     * false.
     */
    fun onLanguageChanged(): Boolean {
        if (!isShowing) return false
        return onLanguageChanged(true)
    }

    fun show(anchorStart: Int, anchorTop: Int, anchorWidth: Int, anchorHeight: Int) {
        /**
         * 锚点信息
         */
        val anchorEnd = anchorStart + anchorWidth
        val anchorBottom = anchorTop + anchorHeight

        /**
         * 屏幕宽高
         */
        val screenWidth = display.width
        val screenHeight = display.height

        /**
         * 弹窗的宽高
         */
        val popupWidth = width
        val popupHeight = height

        /**
         * 通过设置x（xOffset）,y（yOffset）来使Presentation弹窗在界面中尽量不偏移
         */
        val spaceTop = anchorBottom
        val spaceBottom = screenHeight - anchorTop
        val spaceStart = anchorStart
        val spaceEnd = screenWidth - anchorEnd

        // Example: with a 1024 by 600 display, a 300 by 200 popup and an 80 by 40 anchor at
        // 100,50, spaceEnd is 844, so xOffset is 180 + 10 = 190; spaceBottom is 550, so yOffset is
        // 50, and the popup's top-left lands at 190,50.
        xOffset = if (spaceEnd >= popupWidth) {
            anchorEnd + xSpace
        } else if (spaceStart >= popupWidth) {
            // Fallback to the anchor's start side: with anchorStart 700 and popupWidth 300 this
            // gives 700 - 300 + 10 = 410.
            spaceStart - popupWidth + xSpace
        } else {
            NO_SPACE
        }

        // A negative result, such as NO_SPACE (which takes no spacing), falls back to centring.
        if (xOffset < 0) {
            showCenter()
            return
        }

        // Aligns the popup's top with the anchor's top, or else its bottom with the anchor's
        // bottom, since both spaces include the anchor's own height.
        yOffset = if (spaceBottom >= popupHeight) {
            anchorTop + ySpace
        } else if (spaceTop >= popupHeight) {
            spaceTop - popupHeight + ySpace
        } else {
            NO_SPACE
        }

        if (yOffset < 0) {
            showCenter()
            return
        }

        // Start-top gravity makes the offsets count from the display's top-left corner.
        setGravity(Gravity.START or Gravity.TOP)
        show()
    }

    fun showCenter() {
        // Zeroed offsets with centre gravity let onStart put the window in the middle of the
        // display.
        xOffset = 0
        yOffset = 0
        setGravity(Gravity.CENTER)
        show()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        LogUtil.TimberWrapper.d("onTouchEvent: $this, cancelable: ${ReflectionUtil.isCancelable(this)}, ev: $event")
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        LogUtil.TimberWrapper.d("dispatchTouchEvent: $this, ev: $ev")
        return super.dispatchTouchEvent(ev)
    }

    companion object {
        const val NO_SPACE = -1
    }
}
