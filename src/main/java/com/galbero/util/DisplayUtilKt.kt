/*
 * Scales design-size values by DisplayUtil.scale. Text sized this way is in raw pixels, so 22f at
 * scale 0.5 gives 11px.
 */
@file:JvmName("DisplayUtilKt")

package com.galbero.util

import android.util.TypedValue
import android.widget.TextView

fun Float.scale(): Float {
    return this * DisplayUtil.scale
}

fun TextView.setTextSizeScaled(size: Float) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, size.scale())
}
