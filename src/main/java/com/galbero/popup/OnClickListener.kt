package com.galbero.popup

import android.view.View

/**
 * Define a global ClickListener to handle ClickEvents in the current [BasePresentation].
 */
interface OnClickListener {
    /**
     * @param v The clicked view.
     * @param presentation The Presentation where the event occurs.
     */
    fun onClick(v: View, presentation: BasePresentation)
}
