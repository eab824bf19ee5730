/*
 * Four-value data-binding holder. Each setter stores its value and notifies that property's BR id,
 * so bound views refresh when a single element changes. The constructor parameters only seed the
 * properties, and equals, hashCode and copy use those initial values rather than the current ones.
 */
package com.galbero.data

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable

import com.galbero.core.BR

data class ObservableQuadruple<A, B, C, D>(private val _first: A,
                                           private val _second: B,
                                           private val _third: C,
                                           private val _fourth: D) : BaseObservable() {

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
    @get:Bindable
    var fourth: D = _fourth
        set(value) {
            field = value
            notifyPropertyChanged(BR.fourth)
        }

    /**
     * 四元组
     */
    override fun toString(): String {
        return "($first, $second, $third, $fourth)"
    }
}
