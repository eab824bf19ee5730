/*
 * Sets a tint on the drawable that mutate() returns, so the tint stays off other drawables sharing
 * its state, and returns the receiver.
 */
@file:JvmName("DrawableUtilKt")

package com.galbero.util

import android.graphics.drawable.Drawable

fun Drawable.changeColor(color: Int): Drawable {
    this.mutate().setTint(color)
    return this
}
