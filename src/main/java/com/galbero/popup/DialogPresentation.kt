/*
 * Adds a bottom bar to the titled presentation: a thin divider and two equal-width buttons, cancel
 * on the left and OK on the right, which both dismiss by default. Every constructor builds the
 * same three views after the superclass call returns. onAddContentView adds them to root and
 * constrains them there. Fluent setters change text, visibility and click handlers and return this
 * for chaining, while a language change resets both labels to their string resources.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.Display
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import com.galbero.core.R
import com.galbero.util.scale
import com.galbero.util.setTextSizeScaled
import kotlin.math.roundToInt

open class DialogPresentation : TitlePresentation {

    /**
     * Marks the top of the button band, 97.5 scaled units above the bottom edge; it is hidden only
     * when both buttons are gone.
     */
    protected val divider: View
    protected val positiveButton: TextView
    protected val negativeButton: TextView

    /**
     * Default size is 720f by 480f run through scale() and truncated with toInt().
     */
    constructor(context: Context, display: Display) : super(
        context,
        display,
        DEFAULT_DIALOG_WIDTH.scale().toInt(),
        DEFAULT_DIALOG_HEIGHT.scale().toInt()
    ) {
        // The same view setup is repeated in all four constructors, so a change here must be
        // copied to the other three.
        divider = View(getContext()).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#7B888F"))
        }
        positiveButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_ok)
            setTextColor(Color.WHITE)
            // The default click action closes the dialog; setPositiveListener and
            // setNegativeListener replace it.
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
        negativeButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_cancel)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
    }

    constructor(context: Context, display: Display, theme: Int) : super(
        context,
        display,
        theme,
        DEFAULT_DIALOG_WIDTH.scale().toInt(),
        DEFAULT_DIALOG_HEIGHT.scale().toInt()
    ) {
        divider = View(getContext()).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#7B888F"))
        }
        positiveButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_ok)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
        negativeButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_cancel)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
    }

    /**
     * width and height are passed on unscaled, unlike the size used by the first two constructors.
     */
    constructor(context: Context, display: Display, width: Int, height: Int) : super(
        context,
        display,
        width,
        height
    ) {
        divider = View(getContext()).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#7B888F"))
        }
        positiveButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_ok)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
        negativeButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_cancel)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
    }

    constructor(context: Context, display: Display, theme: Int, width: Int, height: Int) : super(
        context,
        display,
        theme,
        width,
        height
    ) {
        divider = View(getContext()).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#7B888F"))
        }
        positiveButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_ok)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
        negativeButton = TextView(getContext()).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.selector_hdmi_bg_btn)
            gravity = Gravity.CENTER
            setTextSizeScaled(20f)
            setText(R.string.inf_button_cancel)
            setTextColor(Color.WHITE)
            setOnClickListener { this@DialogPresentation.dismiss() }
        }
    }

    override fun onAddContentView() {
        super.onAddContentView()
        // Width 0 with start and end constraints makes the divider span the parent minus 10 scaled
        // on each side; its height is 1f through scale(), rounded.
        root.addView(divider, 0, 1f.scale().roundToInt())
        // Each block clones root again, so constraints already stored in the children's layout
        // params carry over before new ones are added and applied.
        set.clone(root)
        set.connect(divider.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 10f.scale().roundToInt())
        set.connect(divider.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 10f.scale().roundToInt())
        set.connect(divider.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 97.5f.scale().toInt())
        set.applyTo(root)

        root.addView(negativeButton, 112.5f.scale().toInt(), 45f.scale().toInt())
        set.clone(root)
        // With its top on the divider's top and its bottom on the parent's bottom, the 45-tall
        // button is centered vertically in the band below the divider.
        set.connect(negativeButton.id, ConstraintSet.TOP, divider.id, ConstraintSet.TOP)
        set.connect(negativeButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(negativeButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        // Linking END to the positive button, which is not added yet, forms a horizontal chain
        // with it; the link is kept in this view's layout params and resolves once the positive
        // button joins root below.
        set.connect(negativeButton.id, ConstraintSet.END, positiveButton.id, ConstraintSet.START)
        set.applyTo(root)

        root.addView(positiveButton, 112.5f.scale().toInt(), 45f.scale().toInt())
        set.clone(root)
        set.connect(positiveButton.id, ConstraintSet.TOP, divider.id, ConstraintSet.TOP)
        set.connect(positiveButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // Completes the two-way link, so with the default spread chain style the pair is spaced
        // across the width, negative first.
        set.connect(positiveButton.id, ConstraintSet.START, negativeButton.id, ConstraintSet.END)
        set.connect(positiveButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(root)
    }


    /**
     * 积极按钮
     */
    fun setPositiveText(text: String): DialogPresentation {
        positiveButton.setText(text)
        return this
    }

    /**
     * If the negative button is already gone, the divider goes too, leaving no bottom bar;
     * ConstraintLayout collapses gone views, so a single visible button sits alone in the chain.
     */
    fun hidePositiveButton(): DialogPresentation {
        positiveButton.visibility = View.GONE
        if (negativeButton.visibility == View.GONE) {
            divider.visibility = View.GONE
        }
        return this
    }

    /**
     * Shows the divider whenever it was gone, so it comes back as soon as either button is visible
     * again.
     */
    fun showPositiveButton(): DialogPresentation {
        positiveButton.visibility = View.VISIBLE
        if (divider.visibility == View.GONE) {
            divider.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Replaces the default dismissing handler, so the dialog closes on this button only if
     * listener does so; listener receives the clicked view and this presentation.
     */
    fun setPositiveListener(listener: OnClickListener): DialogPresentation {
        positiveButton.setOnClickListener {
            listener.onClick(it, this)
        }
        return this
    }

    /**
     * 消极按钮
     */
    fun setNegativeText(text: String): DialogPresentation {
        negativeButton.setText(text)
        return this
    }

    fun hideNegativeButton(): DialogPresentation {
        negativeButton.visibility = View.GONE
        if (positiveButton.visibility == View.GONE) {
            divider.visibility = View.GONE
        }
        return this
    }

    fun showNegativeButton(): DialogPresentation {
        negativeButton.visibility = View.VISIBLE
        if (divider.visibility == View.GONE) {
            divider.visibility = View.VISIBLE
        }
        return this
    }

    /**
     * As with the positive listener, this drops the default dismiss on click.
     */
    fun setNegativeListener(listener: OnClickListener): DialogPresentation {
        negativeButton.setOnClickListener {
            listener.onClick(it, this)
        }
        return this
    }

    /**
     * Reapplies the default labels, so custom text from setPositiveText or setNegativeText is lost
     * on a language change; returns true whatever the superclass returns.
     */
    override fun onLanguageChanged(result: Boolean): Boolean {
        super.onLanguageChanged(result)
        positiveButton.setText(R.string.inf_button_ok)
        negativeButton.setText(R.string.inf_button_cancel)
        return true
    }


    companion object {
        /**
         * Unscaled default size; the two-argument and theme constructors pass these values through
         * scale().
         */
        const val DEFAULT_DIALOG_WIDTH = 720f
        const val DEFAULT_DIALOG_HEIGHT = 480f
    }

}
