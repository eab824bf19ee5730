/*
 * Shows a presentation with a black background and the logo drawable centred on it.
 * onAddContentView runs the base hook first, then adds the logo and pins it to all four parent
 * edges.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.galbero.core.R

/**
 * Presentation showing the logo at startup.
 */
open class SplashPresentation : BasePresentation {
    /**
     * Main content view.
     */
    private val logo = ImageView(context).apply {
        id = View.generateViewId()
        setImageResource(R.drawable.logo)
    }

    constructor(context: Context, display: Display) : super(context, display)
    constructor(context: Context, display: Display, theme: Int) : super(context, display, theme)

    override fun onAddContentView() {
        super.onAddContentView()
        setBackgroundColor(Color.BLACK)
        // Added with wrap-content size; opposite constraints on each axis, at the default bias,
        // centre the logo instead of stretching it.
        root.addView(logo)
        set.apply {
            clone(root)
            connect(logo.id, START, PARENT_ID, START)
            connect(logo.id, END, PARENT_ID, END)
            connect(logo.id, TOP, PARENT_ID, TOP)
            connect(logo.id, BOTTOM, PARENT_ID, BOTTOM)
            applyTo(root)
        }
    }
}
