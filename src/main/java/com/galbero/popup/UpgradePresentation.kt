/*
 * Presentation on a given display that reports a running upgrade, with optional theme and fixed
 * width and height passed to the base. It opens with an upgrade title, an in-progress text and no
 * buttons, and it cannot be cancelled by touching outside. A result then switches it to a green
 * success or red failure message, hides the progress view and shows the close button.
 * onLanguageChanged treats a GONE progress view as a shown result and keeps its text.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Display
import android.view.View
import com.galbero.core.R

class UpgradePresentation : LoadingPresentation {
    constructor(context: Context, display: Display) : super(context, display)

    constructor(context: Context, display: Display, theme: Int) : super(context, display, theme)

    constructor(
        context: Context,
        display: Display,
        width: Int,
        height: Int
    ) : super(context, display, width, height)

    constructor(
        context: Context,
        display: Display,
        theme: Int,
        width: Int,
        height: Int
    ) : super(context, display, theme, width, height)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taps outside cannot close it while the upgrade runs; the close button only appears once
        // a result is shown.
        setCanceledOnTouchOutside(false)
    }

    override fun onAddContentView() {
        // Calls super first so the base content exists before its title, info text and buttons are
        // changed.
        super.onAddContentView()
        val title = context.getString(R.string.info_upgrade)
        setTitleText(title)
        hideCloseButton()
        val infoText = context.getString(R.string.info_upgrading)
        setInfoText(infoText)
        hidePositiveButton()
        hideNegativeButton()
    }

    fun showSuccessInfo(text: String) {
        showCloseButton()
        // Hiding progress is also the mark onLanguageChanged checks to keep the result text.
        progress.visibility = View.GONE
        info.setTextColor(Color.GREEN)
        info.text = text
    }

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    fun showSuccessInfo(resourceID: Int) {
        val text = context.getString(resourceID)
        showSuccessInfo(text)
    }

    fun showFailInfo(text: String) {
        showCloseButton()
        progress.visibility = View.GONE
        info.setTextColor(Color.RED)
        info.text = text
    }

    /**
     * Resolves the string resource and delegates to the text overload.
     */
    fun showFailInfo(resourceID: Int) {
        val text = context.getString(resourceID)
        showFailInfo(text)
    }

    /**
     * Reloads the title and, while the upgrade runs, the in-progress text. Always returns true.
     */
    override fun onLanguageChanged(result: Boolean): Boolean {
        super.onLanguageChanged(result)
        val title = context.getString(R.string.info_upgrade)
        setTitleText(title)
        val infoText = context.getString(R.string.info_upgrading)
        if (progress.visibility != View.GONE) setInfoText(infoText)
        return true
    }
}
