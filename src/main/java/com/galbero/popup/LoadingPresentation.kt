/*
 * Shows the spinner-and-message layout of LoadingDialog, but on a DialogPresentation, so it sits
 * between closeButton and the divider above the OK and cancel buttons. Each constructor forwards
 * to the matching superclass constructor, then builds the spinner and the message.
 * onAddContentView first lets the superclass add its bar, then chains the two views vertically and
 * packs them. Sizes, padding and text size go through scale() and the scaled text setter rather
 * than raw pixels.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.galbero.util.scale
import com.galbero.util.setTextSizeScaled

open class LoadingPresentation : DialogPresentation {

    protected val progress: View
    protected var info: TextView

    constructor(context: Context, display: Display) : super(context, display) {
        progress =
            ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse).apply {
                id = View.generateViewId()
            }
        info = TextView(getContext()).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextSizeScaled(30f)
            setTextColor(Color.WHITE)
            setPadding(30f.scale().toInt(), 0, 30f.scale().toInt(), 0)
        }
    }


    constructor(context: Context, display: Display, theme: Int) : super(context, display, theme) {
        progress =
            ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse).apply {
                id = View.generateViewId()
            }
        info = TextView(getContext()).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextSizeScaled(30f)
            setTextColor(Color.WHITE)
            setPadding(30f.scale().toInt(), 0, 30f.scale().toInt(), 0)
        }
    }

    constructor(context: Context, display: Display, width: Int, height: Int) : super(
        context,
        display,
        width,
        height
    ) {
        progress =
            ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse).apply {
                id = View.generateViewId()
            }
        info = TextView(getContext()).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextSizeScaled(30f)
            setTextColor(Color.WHITE)
            setPadding(30f.scale().toInt(), 0, 30f.scale().toInt(), 0)
        }
    }

    constructor(context: Context, display: Display, theme: Int, width: Int, height: Int) : super(
        context,
        display,
        theme,
        width,
        height
    ) {
        progress =
            ProgressBar(getContext(), null, android.R.attr.progressBarStyleLargeInverse).apply {
                id = View.generateViewId()
            }
        info = TextView(getContext()).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextSizeScaled(30f)
            setTextColor(Color.WHITE)
            setPadding(30f.scale().toInt(), 0, 30f.scale().toInt(), 0)
        }
    }

    override fun onAddContentView() {
        super.onAddContentView()
        // Both sides are 180f through scale(), truncated to Int; the top constraint below uses
        // closeButton, so the superclass views must already be in root.
        root.addView(progress, 180f.scale().toInt(), 180f.scale().toInt())
        set.clone(root)
        // The packed chain keeps progress and info together with the 25 scaled gap and centers the
        // pair between closeButton's bottom and the divider's top.
        set.setVerticalChainStyle(progress.id, ConstraintSet.CHAIN_PACKED)
        set.connect(progress.id, ConstraintSet.TOP, closeButton.id, ConstraintSet.BOTTOM)
        // info is not in root yet; this link is stored in progress's layout params and resolves
        // when info is added below.
        set.connect(progress.id, ConstraintSet.BOTTOM, info.id, ConstraintSet.TOP)
        set.connect(progress.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(progress.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(root)

        // Added with root's default layout params, so its size comes from its text and padding.
        root.addView(info)
        set.clone(root)
        set.setMargin(info.id, ConstraintSet.TOP, 25f.scale().toInt())
        set.connect(info.id, ConstraintSet.TOP, progress.id, ConstraintSet.BOTTOM)
        // The bottom sits on the divider that DialogPresentation places above the buttons, so the
        // chain stays in the area above the bottom bar.
        set.connect(info.id, ConstraintSet.BOTTOM, divider.id, ConstraintSet.TOP)
        set.connect(info.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(info.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(root)
    }

    fun setInfoText(content: String): LoadingPresentation {
        info.text = content
        return this
    }

    /**
     * The chain is then left with progress only; ConstraintLayout treats the gone view as
     * zero-size and drops its 25 scaled margin, so the spinner centers alone.
     */
    fun hideInfoView(): LoadingPresentation {
        info.visibility = View.GONE
        return this
    }

    fun showInfoView(): LoadingPresentation {
        info.visibility = View.VISIBLE
        return this
    }

}
