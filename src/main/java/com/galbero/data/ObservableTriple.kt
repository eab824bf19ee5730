/*
 * Holds three values for data binding: each setter stores its value and then notifies bindings
 * through that property's generated BR id, so bound views refresh one property at a time.
 */
package com.galbero.data

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.galbero.core.BR

/**
 * Equality and hashCode come only from the constructor values, so later changes to first, second
 * or third do not affect them.
 */
data class ObservableTriple<A, B, C>(private val _first: A, private val _second: B, private val _third: C): BaseObservable() {
    @get:Bindable
    var first: A = _first
        set(value) {
            field = value
            notifyPropertyChanged(BR.first)
        }

    @get:Bindable
    var second: B = _second
        set(value) {
            field = value
            notifyPropertyChanged(BR.second)
        }

    @get:Bindable
    var third: C = _third
        set(value) {
            field = value
            notifyPropertyChanged(BR.third)
        }

    override fun toString(): String {
        return "($first, $second, $third)"
    }
}
