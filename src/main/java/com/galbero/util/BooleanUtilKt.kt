/*
 * Turns booleans into "ON"/"OFF" labels, with null as "OFF", and into 1/0.
 */
@file:JvmName("BooleanUtilKt")

package com.galbero.util

fun Boolean?.toOnOrOff(): String {
    return if (this == true) "ON" else "OFF"
}

fun Boolean.toInt(): Int {
    return if (this) 1 else 0
}
