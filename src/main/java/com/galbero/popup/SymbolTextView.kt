package com.galbero.popup

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * @suppress
 */
class SymbolTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // Every text gets a ":" suffix, so "Name" shows "Name:"; null clears the view. Text read
        // back and set again gains a second colon.
        super.setText(text?.let { "$it:" }, type)
    }
}
