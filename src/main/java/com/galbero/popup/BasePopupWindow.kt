/*
 * Hosts Compose content in a popup window: create() wraps a new ComposeView in a FrameLayout,
 * passes the root to setStoreOwner and setContentView, then hands the ComposeView to onCreateView
 * so the subclass can fill it; create() must run before showing.
 */
package com.galbero.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView

abstract class BasePopupWindow constructor(val context: Context): FakeBasePopupWindow() {
    private var composeView: ComposeView? = null

    abstract fun onCreateView(composeView: ComposeView)

    fun create(): BasePopupWindow {
        val root = FrameLayout(context)
        val composeView = ComposeView(context)
        this.composeView = composeView
        root.addView(composeView)
        setStoreOwner(root)
        setContentView(root)
        onCreateView(composeView)
        return this
    }

    override fun show(parent: View) {
        super.show(parent)
        showAtCenter(parent)
    }

    fun showAtCenter(parent: View) {
        // Centres within a fixed 1024 by 600 area; a 400 by 200 popup gets offsets 312 and 200.
        val xOffset = (1024 - width) / 2
        val yOffset = (600 - height) / 2
        showAtLocation(parent, Gravity.NO_GRAVITY, xOffset, yOffset)
    }
}
