/*
 * Three string keys paired with mutable resolved fields: a string resource id and its text, a
 * drawable resource id and its drawable, and an integer value.
 */
package com.galbero.data

import android.graphics.drawable.Drawable

import com.galbero.core.R

data class Mapping(val si: String = "app_name",
                   val v: String = "-1",
                   val pi: String = "xxx") {
    var strResId: Int = R.string.app_name
    var str: String? = null
    var picResId: Int = R.drawable.ic_close
    var pic: Drawable? = null
    var value: Int = -1
}
