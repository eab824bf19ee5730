/*
 * Extends BaseDialog with a progress bar above a line of text, both placed between the base's
 * closeButton and divider. onAddContentView adds the two views and links them into a packed
 * vertical chain so they stay centred as one block. setProgress clamps values to 0–100, and the
 * show/hide methods toggle visibility, with the progress pair also adjusting the text's top
 * margin. Every setter returns the dialog for chaining.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.daimajia.numberprogressbar.NumberProgressBar

/**
 * Dialog with a progress bar.
 */
open class NumberProgressDialog : BaseDialog {
    /**
     * Progress bar.
     */
    protected val progress = NumberProgressBar(context).apply {
        id = View.generateViewId()
        // Matches the 0–100 clamp applied in setProgress.
        max = 100
        setUnreachedBarColor(Color.GRAY)
        setUnreachedBarHeight(3f)
        setReachedBarColor(Color.parseColor("#1FC980"))
        setReachedBarHeight(3f)
        setProgressTextColor(Color.parseColor("#1FC980"))
        setProgressTextSize(14f)
    }

    /**
     * Information view.
     */
    protected var info = TextView(context).apply {
        id = View.generateViewId()
        gravity = Gravity.CENTER
        textSize = 20f
        setTextColor(Color.WHITE)
        setPadding(20, 0, 20, 0)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onAddContentView() {
        super.onAddContentView()
        // Width 0 lets the bar stretch between its start and end constraints, each inset 50 px
        // from the parent; its height wraps the bar.
        root.addView(progress, 0, WRAP_CONTENT)
        set.apply {
            clone(root)
            // Set on the chain head; the chain forms once info's top is linked back to this bar's
            // bottom in the next block, which packs both views together, centred between
            // closeButton and divider.
            setVerticalChainStyle(progress.id, ConstraintSet.CHAIN_PACKED)
            connect(progress.id, TOP, closeButton.id, BOTTOM)
            connect(progress.id, BOTTOM, info.id, TOP)
            connect(progress.id, START, PARENT_ID, START, 50)
            connect(progress.id, END, PARENT_ID, END, 50)
            applyTo(root)
        }
        // Re-cloning root after adding info keeps the constraints applied above and picks up the
        // new child before it is linked.
        root.addView(info)
        set.apply {
            clone(root)
            // A 15 px gap between bar and text; hideProgressView and showProgressView switch it
            // between 0 and 15.
            setMargin(info.id, TOP, 15)
            connect(info.id, TOP, progress.id, BOTTOM)
            connect(info.id, BOTTOM, divider.id, TOP)
            connect(info.id, START, PARENT_ID, START)
            connect(info.id, END, PARENT_ID, END)
            applyTo(root)
        }
    }

    /**
     * Update the progress bar's value.
     * @param num the value of the progress bar to be set. (0~100)
     */
    open fun setProgress(num: Int): NumberProgressDialog {
        // Out-of-range values are clamped rather than rejected: -5 sets 0, 150 sets 100, and 42
        // stays 42.
        when {
            num < 0 -> progress.progress = 0
            num > 100 -> progress.progress = 100
            else -> progress.progress = num
        }
        return this
    }

    /**
     * Update the information view's text.
     */
    fun setInfoText(content: String): NumberProgressDialog {
        info.text = content
        return this
    }

    /**
     * Hide the information view.
     */
    fun hideInfoView(): NumberProgressDialog {
        info.visibility = View.GONE
        return this
    }

    /**
     * show the information view.
     */
    fun showInfoView(): NumberProgressDialog {
        info.visibility = View.VISIBLE
        return this
    }

    /**
     * Hide the progress bar.
     */
    fun hideProgressView(): NumberProgressDialog {
        progress.visibility = View.GONE
        set.apply {
            clone(root)
            // A GONE view collapses in place, so info would otherwise keep its 15 px top margin
            // below the collapsed bar; zeroing the margin closes that gap.
            setMargin(info.id, TOP, 0)
            applyTo(root)
        }
        return this
    }

    /**
     * show the progress bar.
     */
    fun showProgressView(): NumberProgressDialog {
        progress.visibility = View.VISIBLE
        set.apply {
            clone(root)
            setMargin(info.id, TOP, 15)
            applyTo(root)
        }
        return this
    }
}
