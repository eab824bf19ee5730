/*
 * Shows a BaseDialog with a large progress spinner and a centered message below it, both built in
 * each constructor. onAddContentView places them after the superclass content has been added. The
 * two views form a packed vertical chain between closeButton and divider, so they stay grouped and
 * centered in that gap. The fluent methods change the message and its visibility.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet

open class LoadingDialog : BaseDialog {

    protected val progress: View
    protected var info: TextView

    constructor(context: Context) : super(context) {
        progress =
            ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse).apply {
                id = View.generateViewId()
            }
        info = TextView(getContext()).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            textSize = 20f
            setTextColor(Color.WHITE)
            setPadding(20, 0, 20, 0)
        }
    }


    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        progress =
            ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse).apply {
                id = View.generateViewId()
            }
        info = TextView(getContext()).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            textSize = 20f
            setTextColor(Color.WHITE)
            setPadding(20, 0, 20, 0)
        }
    }

    override fun onAddContentView() {
        super.onAddContentView()
        // The spinner is 120 by 120 raw pixels, and the margin and padding here are raw too; none
        // of them go through scale().
        root.addView(progress, 120, 120)
        set.clone(root)
        // The chain style is set on the head of the chain, which is progress.
        set.setVerticalChainStyle(progress.id, ConstraintSet.CHAIN_PACKED)
        set.connect(progress.id, ConstraintSet.TOP, closeButton.id, ConstraintSet.BOTTOM)
        // Points at info before it is added; the link lives in progress's layout params and
        // resolves when info joins root.
        set.connect(progress.id, ConstraintSet.BOTTOM, info.id, ConstraintSet.TOP)
        set.connect(progress.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(progress.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(root)

        root.addView(info)
        set.clone(root)
        set.setMargin(info.id, ConstraintSet.TOP, 15)
        set.connect(info.id, ConstraintSet.TOP, progress.id, ConstraintSet.BOTTOM)
        set.connect(info.id, ConstraintSet.BOTTOM, divider.id, ConstraintSet.TOP)
        set.connect(info.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(info.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(root)
    }

    fun setInfoText(content: String): LoadingDialog {
        info.text = content
        return this
    }

    /**
     * ConstraintLayout treats gone views as zero-size with zero margins, so the spinner is then
     * centered alone in the gap.
     */
    fun hideInfoView(): LoadingDialog {
        info.visibility = View.GONE
        return this
    }

    fun showInfoView(): LoadingDialog {
        info.visibility = View.VISIBLE
        return this
    }

}
