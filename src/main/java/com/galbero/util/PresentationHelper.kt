package com.galbero.util

import com.galbero.popup.BasePresentation
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Registry of the presentations that are showing, as DialogHelper is for dialogs.
 */
object PresentationHelper {
    private val presentations = CopyOnWriteArraySet<BasePresentation>()

    fun add(presentation: BasePresentation) {
        presentations.add(presentation)
    }

    fun remove(presentation: BasePresentation) {
        presentations.remove(presentation)
    }
}
