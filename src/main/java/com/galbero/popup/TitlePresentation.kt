/*
 * Extends BasePresentation with a header bar across the top that holds a title on the left and a
 * close button on the right, plus helpers that place content in the area beneath it.
 * onAddContentView adds the bar first and then its two children, each constrained to the bar's
 * edges, so the children draw over the bar. Sizes and margins pass through scale() before use. The
 * title and close-button setters return the presentation for chaining, and the close button
 * dismisses it until setCloseListener replaces that handler.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.galbero.core.R
import com.galbero.util.ContextUtil
import com.galbero.util.LogUtil
import com.galbero.util.scale
import com.galbero.util.setTextSizeScaled
import kotlin.math.roundToInt

/**
 * Presentation with a header.
 */
open class TitlePresentation : BasePresentation {
    companion object {
        /**
         * Height of the [titleLayout].
         */
        const val TITLE_LAYOUT_HEIGHT = 40f
    }

    /**
     * Header background behind [titleView] and [closeButton].
     */
    protected val titleLayout = View(context).apply {
        id = View.generateViewId()
        setBackgroundColor(Color.parseColor("#4E5456"))
    }

    /**
     * Title text view.
     */
    protected val titleView = TextView(context).apply {
        id = View.generateViewId()
        setTextColor(Color.WHITE)
        setTextSizeScaled(20f)
    }

    /**
     * Close button.
     */
    protected val closeButton = ImageView(context).apply {
        id = View.generateViewId()
        background = ContextUtil.getDrawable(context, R.drawable.selector_hdmi_close_button)
        setImageResource(R.drawable.ic_close3)
        scaleType = ImageView.ScaleType.FIT_XY
        setPadding(
                5f.scale().roundToInt(),
                5f.scale().roundToInt(),
                5f.scale().roundToInt(),
                5f.scale().roundToInt()
        )
        // Default action; setCloseListener swaps it out, since a View holds only one click
        // listener.
        setOnClickListener { dismiss() }
    }

    constructor(context: Context, display: Display) : super(context, display)

    constructor(context: Context, display: Display, theme: Int) : super(
        context,
        display,
        theme
    )

    constructor(context: Context, display: Display, width: Int, height: Int) : super(
        context,
        display,
        width,
        height
    )

    constructor(context: Context, display: Display, theme: Int, width: Int, height: Int) :
            super(context, display, theme, width, height)

    override fun onAddContentView() {
        super.onAddContentView()

        // Captured once so the title and close-button constraints below all attach to the header.
        val id = titleLayout.id
        // Full width and fixed height; it is added before the title and button so that, in child
        // order, it is drawn beneath them.
        root.addView(titleLayout, MATCH_PARENT, TITLE_LAYOUT_HEIGHT.scale().toInt())
        set.apply {
            clone(root)
            connect(id, TOP, PARENT_ID, TOP)
            connect(id, START, PARENT_ID, START)
            connect(id, END, PARENT_ID, END)
            applyTo(root)
        }

        root.addView(titleView)
        set.apply {
            clone(root)
            // Constraining both top and bottom to the header centres the title vertically in the
            // bar, inset from the bar's start edge.
            connect(titleView.id, START, id, START, 10f.scale().toInt())
            connect(titleView.id, TOP, id, TOP)
            connect(titleView.id, BOTTOM, id, BOTTOM)
            applyTo(root)
        }
        LogUtil.d("title size: ${titleView.textSize}")

        // A fixed square size after scaling, constrained like the title but against the header's
        // end edge.
        root.addView(closeButton, 35f.scale().toInt(), 35f.scale().toInt())
        set.apply {
            clone(root)
            connect(closeButton.id, END, id, END, 10f.scale().toInt())
            connect(closeButton.id, TOP, id, TOP)
            connect(closeButton.id, BOTTOM, id, BOTTOM)
            applyTo(root)
        }
    }

    /**
     * Add a View under the [titleLayout].
     */
    fun addContentViewBelowTitleLayout(content: View) {
        // Wrap-content size, so the view is centred in the area below the header rather than
        // filling it.
        addContentViewBelowTitleLayout(content, WRAP_CONTENT, WRAP_CONTENT)
    }

    /**
     * Add a View with width and height specified under the [titleLayout].
     */
    fun addContentViewBelowTitleLayout(content: View, width: Int, height: Int) {
        // content.id keys the constraints and no id is generated here, so the caller must set one
        // before passing the view in.
        root.addView(content, width, height)
        set.apply {
            clone(root)
            // Its top on the header's bottom and its bottom on the parent's bottom bound the
            // content to the region below the header, with the header's edges as its horizontal
            // bounds.
            connect(content.id, TOP, titleLayout.id, BOTTOM)
            connect(content.id, BOTTOM, PARENT_ID, BOTTOM)
            connect(content.id, START, titleLayout.id, START)
            connect(content.id, END, titleLayout.id, END)
            applyTo(root)
        }
    }

    /**
     * Update the title text.
     */
    fun setTitleText(text: String): TitlePresentation {
        titleView.text = text
        return this
    }

    /**
     * Hide the title view.
     */
    fun hideTitleView(): TitlePresentation {
        titleView.visibility = View.GONE
        return this
    }

    /**
     * Show the title view.
     */
    fun showTitleView(): TitlePresentation {
        titleView.visibility = View.VISIBLE
        return this
    }

    /**
     * Update the icon of the close button.
     */
    fun setCloseIcon(resId: Int): TitlePresentation {
        closeButton.setImageResource(resId)
        return this
    }

    /**
     * Hide the close button.
     */
    fun hideCloseButton(): TitlePresentation {
        closeButton.visibility = View.GONE
        return this
    }

    /**
     * Show the close button.
     */
    fun showCloseButton(): TitlePresentation {
        closeButton.visibility = View.VISIBLE
        return this
    }

    fun setCloseListener(listener: View.OnClickListener): TitlePresentation {
        closeButton.setOnClickListener(listener)
        return this
    }
}
