/*
 * Extends BaseDialog with a ScrollView that fills the space between the base's closeButton and
 * divider and spans the full width; the scroll view is protected so subclasses can fill it.
 */
package com.galbero.popup

import android.content.Context
import android.view.View
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP

/**
 * Dialog with a scroll view.
 */
open class ScrollDialog : BaseDialog {
    /**
     * Scroll view.
     */
    protected val content = ScrollView(context).apply {
        id = View.generateViewId()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onAddContentView() {
        super.onAddContentView()
        // Width and height 0 make the view match its constraints, so it stretches across the whole
        // span set up below.
        root.addView(content, 0, 0)
        set.apply {
            clone(root)
            connect(content.id, TOP, closeButton.id, BOTTOM)
            connect(content.id, BOTTOM, divider.id, TOP)
            connect(content.id, START, PARENT_ID, START)
            connect(content.id, END, PARENT_ID, END)
            applyTo(root)
        }
    }
}
