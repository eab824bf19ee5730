package com.galbero.popup

import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import com.galbero.view.MyLifecycleOwner

/**
 * A PopupWindow that owns a lifecycle, a ViewModelStore and saved state, so that a ComposeView in
 * its content can compose: created with the window, resumed when shown, destroyed when dismissed.
 */
open class FakeBasePopupWindow : PopupWindow(), ViewModelStoreOwner {
    private val owner = MyLifecycleOwner().apply {
        performRestore(null)
        handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override val viewModelStore = ViewModelStore()

    fun setStoreOwner(view: View) {
        view.setViewTreeLifecycleOwner(owner)
        view.setViewTreeViewModelStoreOwner(this)
        view.setViewTreeSavedStateRegistryOwner(owner)
    }

    open fun show(parent: View) {
        owner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    /**
     * Compose looks for the owners from the window's root, the popup's own decor view.
     */
    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        setStoreOwner(contentView.rootView)
    }

    override fun dismiss() {
        super.dismiss()
        owner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewModelStore.clear()
    }
}
