package com.galbero.util

import com.galbero.popup.BaseDialog
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps dialogs by key in a concurrent map so one call can tell every registered dialog that the
 * language changed. A null dialog is ignored and a repeated key replaces the earlier dialog.
 */
object DialogHelper {
    private val map: ConcurrentHashMap<String, BaseDialog> = ConcurrentHashMap()

    fun add(key: String, value: BaseDialog?) {
        if (null == value) return
        map[key] = value
    }

    fun remove(key: String) {
        map.remove(key)
    }

    operator fun get(key: String): BaseDialog? = map[key]

    fun onLanguageChanged() {
        for ((_, value) in map.entries) {
            value.onLanguageChanged()
        }
    }
}
