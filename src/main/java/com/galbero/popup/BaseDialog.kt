/*
 * Builds a dialog entirely in code: a ConstraintLayout root with a title at the top start, a close
 * icon at the top end, a divider 65 px above the bottom and a negative/positive button pair in the
 * band below it. onCreate adds each view and constrains it through one shared ConstraintSet, calls
 * the onAddContentView hook, then sets the root as content. The public setters return this so they
 * chain, and show and dismiss register and unregister the dialog with DialogHelper.
 */
package com.galbero.popup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.galbero.core.R
import com.galbero.util.DialogHelper

open class BaseDialog : Dialog {
    constructor(context: Context): super(context)
    constructor(context: Context, themeResId: Int): super(context, themeResId)

    /**
     * Runs in onCreate after the built-in views are constrained and before setContentView, so an
     * override can add its own views to root and constrain them with set.
     */
    protected open fun onAddContentView() {}

    protected val root = ConstraintLayout(context)
    /**
     * Shared by onCreate and addCloseButton; each block re-clones it from root so the constraints
     * already applied to earlier children are kept when applyTo runs again.
     */
    protected val set = ConstraintSet()

    protected val titleView = TextView(context).apply {
        id = View.generateViewId()
        setTextColor(Color.WHITE)
        textSize = 18F
    }

    protected val closeButton = ImageView(context).apply {
        id = View.generateViewId()
        setImageResource(R.drawable.ic_close)
        scaleType = ImageView.ScaleType.CENTER
        setBackgroundResource(R.drawable.bg_btn1)
        // Each of the three buttons dismisses by default; the set...Listener methods replace that
        // listener, so a replacement has to call dismiss itself if the dialog should close.
        setOnClickListener { dismiss() }
    }

    protected val divider = View(context).apply {
        id = View.generateViewId()
        setBackgroundColor(Color.parseColor("#F8DC00"))
    }

    protected val positiveButton = Button(context).apply {
        id = View.generateViewId()
        setBackgroundResource(R.drawable.selector_bg_menu_btn)
        gravity = Gravity.CENTER
        textSize = 16F
        setText(R.string.inf_button_ok)
        setTextColor(Color.WHITE)
        setOnClickListener { dismiss() }
    }

    protected val negativeButton = Button(context).apply {
        id = View.generateViewId()
        setBackgroundResource(R.drawable.selector_bg_menu_btn)
        gravity = Gravity.CENTER
        textSize = 16F
        setText(R.string.inf_button_cancel)
        setTextColor(Color.WHITE)
        setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        root.addView(titleView)
        set.clone(root)
        set.connect(titleView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 10)
        set.connect(titleView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 5)
        set.applyTo(root)

        // Fixed at 90 by 43 px and pinned 5 px from the top and end edges.
        root.addView(closeButton, 90, 43)
        set.clone(root)
        set.connect(closeButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 5)
        set.connect(closeButton.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 5)
        set.applyTo(root)

        // Width 0 with start and end tied to the parent stretches the 1 px line across the dialog;
        // the 65 px bottom margin marks the top of the button band.
        root.addView(divider, 0, 1)
        set.clone(root)
        set.connect(divider.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        set.connect(divider.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.connect(divider.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 65)
        set.applyTo(root)

        root.addView(negativeButton)
        set.clone(root)
        set.connect(negativeButton.id, ConstraintSet.TOP, divider.id, ConstraintSet.TOP)
        set.connect(negativeButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(negativeButton.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        // Negative's end and positive's start point at each other, forming a horizontal chain with
        // negative on the left; positiveButton's id exists from construction, so it can be
        // referenced before that view is added.
        set.connect(negativeButton.id, ConstraintSet.END, positiveButton.id, ConstraintSet.START)
        set.applyTo(root)

        root.addView(positiveButton)
        set.clone(root)
        set.connect(positiveButton.id, ConstraintSet.TOP, divider.id, ConstraintSet.TOP)
        set.connect(positiveButton.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        set.connect(positiveButton.id, ConstraintSet.START, negativeButton.id, ConstraintSet.END)
        set.connect(positiveButton.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        set.applyTo(root)

        onAddContentView()
        setContentView(root)
    }

    fun setTitleText(text: String): BaseDialog {
        titleView.text = text
        return this
    }

    fun hideTitleView(): BaseDialog {
        titleView.visibility = View.GONE
        return this
    }

    fun showTitleView(): BaseDialog {
        titleView.visibility = View.VISIBLE
        return this
    }

    fun setCloseIcon(resId: Int): BaseDialog {
        closeButton.setImageResource(resId)
        return this
    }

    fun hideCloseButton(): BaseDialog {
        closeButton.visibility = View.GONE
        return this
    }

    fun showCloseButton(): BaseDialog {
        closeButton.visibility = View.VISIBLE
        return this
    }

    fun setCloseListener(listener: View.OnClickListener): BaseDialog {
        closeButton.setOnClickListener(listener)
        return this
    }

    fun setPositiveText(text: String): BaseDialog {
        positiveButton.text = text
        return this
    }

    fun hidePositiveButton(): BaseDialog {
        positiveButton.visibility = View.GONE
        // The divider disappears only once both buttons are gone; with one button left it stays.
        if (negativeButton.visibility == View.GONE) divider.visibility = View.GONE
        return this
    }

    fun showPositiveButton(): BaseDialog {
        positiveButton.visibility = View.VISIBLE
        // Showing either button brings the divider back.
        if (divider.visibility == View.GONE) divider.visibility = View.VISIBLE
        return this
    }

    fun setPositiveListener(listener: View.OnClickListener): BaseDialog {
        positiveButton.setOnClickListener(listener)
        return this
    }

    fun setNegativeText(text: String): BaseDialog {
        negativeButton.text = text
        return this
    }

    fun hideNegativeButton(): BaseDialog {
        negativeButton.visibility = View.GONE
        if (positiveButton.visibility == View.GONE) divider.visibility = View.GONE
        return this
    }

    fun showNegativeButton(): BaseDialog {
        negativeButton.visibility = View.VISIBLE
        if (divider.visibility == View.GONE) divider.visibility = View.VISIBLE
        return this
    }

    fun setNegativeListener(listener: View.OnClickListener): BaseDialog {
        negativeButton.setOnClickListener(listener)
        return this
    }

    /**
     * Adds a separate close icon with the same look and top-end placement as closeButton and
     * returns it; its click dismisses.
     */
    @Deprecated("This function is deprecated.")
    protected fun addCloseButton(): View {
        val closeView = ImageView(context).apply {
            id = View.generateViewId()
            setImageResource(R.drawable.ic_close)
            scaleType = ImageView.ScaleType.CENTER
            setBackgroundResource(R.drawable.bg_btn1)
            setOnClickListener { dismiss() }
        }

        root.addView(closeView, 90, 43)
        set.clone(root)
        set.connect(closeView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 5)
        set.connect(closeView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 5)
        set.applyTo(root)

        return closeView
    }

    override fun onStart() {
        super.onStart()
        // Sets the window to a fixed 480 by 320 px with a colour-drawable background each time the
        // dialog starts, after the base class has run.
        window?.setLayout(480, 320)
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#d9000000")))
    }

    /**
     * Subclass hook for refreshing texts; the no-argument overload calls it with true only when
     * the dialog is showing, and its result becomes that overload's result.
     */
    open fun onLanguageChanged(result: Boolean): Boolean {
        return false
    }

    fun onLanguageChanged(): Boolean {
        // Returns false without touching any view while the dialog is hidden.
        if (!isShowing) return false
        // Resets both buttons to the default ok and cancel strings, which overwrites any text
        // given through setPositiveText or setNegativeText; the title is left alone.
        positiveButton.setText(R.string.inf_button_ok)
        negativeButton.setText(R.string.inf_button_cancel)
        return onLanguageChanged(true)
    }

    override fun show() {
        super.show()
        // Keyed by simple class name, so two shown dialogs of the same class use the same key.
        DialogHelper.add(this::class.java.simpleName, this)
    }

    override fun dismiss() {
        super.dismiss()
        // Removal uses the same class-name key after the base dismiss has run.
        DialogHelper.remove(this::class.java.simpleName)
    }
}
