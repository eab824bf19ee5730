/*
 * Extends BaseDialog with a centred white text view whose text is set through setContentText,
 * which returns the dialog for chaining.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP

/**
 * Dialog with a [TextView].
 */
open class TextDialog : BaseDialog {
    /**
     * Content view.
     */
    protected val content = TextView(context).apply {
        id = View.generateViewId()
        gravity = Gravity.CENTER
        textSize = 24F
        setTextColor(Color.WHITE)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onAddContentView() {
        super.onAddContentView()
        // Added with wrap-content size, so the opposite constraints below centre the text between
        // the top of the parent and the base's divider; the span starts at the parent top, not
        // below closeButton.
        root.addView(content)
        set.apply {
            clone(root)
            connect(content.id, TOP, PARENT_ID, TOP)
            connect(content.id, BOTTOM, divider.id, TOP)
            connect(content.id, START, PARENT_ID, START)
            connect(content.id, END, PARENT_ID, END)
            applyTo(root)
        }
    }

    /**
     * Update the text of the content view.
     * @param text content.
     */
    fun setContentText(text: String): TextDialog {
        content.text = text
        return this
    }
}
