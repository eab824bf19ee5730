/*
 * Dialog that reports a running upgrade. It opens with an upgrade title, an in-progress text and
 * no buttons. It then switches to a green success or red failure message that hides the progress
 * view and shows the close button. onLanguageChanged uses the progress visibility to tell whether
 * a result is on screen: once progress is GONE, the result text is kept. The companion show
 * methods create and show the dialog in one call.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.galbero.core.R

class UpgradeDialog : LoadingDialog {
    constructor(context: Context) : super(context) {
        // Set in the constructor so the window type is in place before the dialog is first shown.
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    }

    /**
     * Calls super first so the base content exists before its title, info text and buttons are
     * changed.
     */
    override fun onAddContentView() {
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
        // Same steps as success, differing only in the red text color.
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
     * Reloads title and info strings in the new language; a success or fail result already shown
     * stays. Returns true whatever result is.
     */
    override fun onLanguageChanged(result: Boolean): Boolean {
        super.onLanguageChanged(result)
        val title = context.getString(R.string.info_upgrade)
        setTitleText(title)
        val infoText = context.getString(R.string.info_upgrading)
        if (progress.visibility != View.GONE) setInfoText(infoText)
        return true
    }

    companion object {
        fun show(context: Context): UpgradeDialog {
            return UpgradeDialog(context).also {
                it.show()
            }
        }

        fun show(context: Context, themeResId: Int): UpgradeDialog {
            return UpgradeDialog(context, themeResId).also {
                it.show()
            }
        }
    }
}
