/*
 * Runs a Compose tree inside a Presentation on a secondary display, with a lifecycle owner that
 * the class drives itself. onCreate sets the composable content, restores and creates the owner,
 * tags the ComposeView with it and installs the view. show and dismiss then move the owner between
 * started and stopped. Subclasses supply only content, which is read once in onCreate.
 */
package com.galbero.popup

import android.app.Presentation
import android.content.Context
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStore
import com.galbero.core.R
import com.galbero.view.MyLifecycleOwner

/**
 * Hosts a Compose tree in a Presentation and drives its own lifecycle owner: created in onCreate,
 * started in show, stopped in dismiss, so that it can be shown again.
 */
abstract class ComposePresentation : Presentation {
    /**
     * Built from the context at construction, so the same view instance is reused on every show.
     */
    private val composeView = ComposeView(context)
    private val lifecycleOwner = MyLifecycleOwner()

    constructor(context: Context, display: Display) : super(context, display) {
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    }

    constructor(context: Context, display: Display, theme: Int) : super(
        context,
        display,
        theme
    ) {
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    }

    abstract val content: @Composable () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is bound before setContentView attaches the view, and both owner tags are also
        // set before that attach.
        composeView.setContent(content)

        ViewModelStore()
        lifecycleOwner.performRestore(null)
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        composeView.setTag(R.id.view_tree_saved_state_registry_owner, lifecycleOwner)
        composeView.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner)

        setContentView(composeView)
    }

    override fun show() {
        super.show()
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    override fun dismiss() {
        super.dismiss()
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }


}
