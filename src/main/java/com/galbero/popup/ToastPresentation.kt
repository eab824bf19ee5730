/*
 * Shows a short text message on a given display as a presentation that wraps its text and
 * dismisses itself two seconds after show. The companion show builds the presentation, sets the
 * message and shows it in one call. Text size and padding are multiplied by DisplayUtil.scale when
 * the view is built, so that scale must be set before construction to take effect.
 */
package com.galbero.popup

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import android.widget.TextView
import com.galbero.util.scale
import com.galbero.util.setTextSizeScaled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ToastPresentation : BasePresentation {
    constructor(context: Context, display: Display) : super(context, display)
    constructor(context: Context, display: Display, theme: Int) : super(
        context,
        display,
        theme
    )

    /**
     * Built with the presentation itself, so setMessage works even before onCreate adds it as the
     * content view.
     */
    val content = TextView(context).apply {
        setBackgroundColor(Color.parseColor("#2E393D"))
        setTextSizeScaled(22f)
        setTextColor(Color.WHITE)
        setPadding(
            18f.scale().toInt(),
            8f.scale().toInt(),
            18f.scale().toInt(),
            8f.scale().toInt()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(content)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart after super so the window is only as large as the padded text, not the
        // whole display.
        window?.apply {
            setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Returns this presentation, which lets the companion chain setMessage and show.
     */
    fun setMessage(value: String) = apply {
        content.text = value
    }

    override fun show() {
        super.show()

        // Dismiss automatically after two seconds
        CoroutineScope(Dispatchers.Main).launch {
            delay(2000)
            dismiss()
        }
    }

    companion object {
        fun show(context: Context, display: Display?, msg: String): ToastPresentation? {
            // A null display yields null and nothing is created or shown.
            return display?.run {
                ToastPresentation(context, this).setMessage(msg).apply { show() }
            }
        }
    }
}
