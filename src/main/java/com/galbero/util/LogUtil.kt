package com.galbero.util

import timber.log.Timber

/**
 * Logging of the library and the app, handed to Timber.
 */
object LogUtil {
    fun d(message: String) = Timber.d(message)

    fun w(throwable: Throwable?) = Timber.w(throwable)

    object TimberWrapper {
        fun v(message: String, vararg args: Any?) = Timber.v(message, *args)

        fun d(message: String, vararg args: Any?) = Timber.d(message, *args)

        fun w(message: String, vararg args: Any?) = Timber.w(message, *args)

        fun w(throwable: Throwable?) = Timber.w(throwable)

        fun e(throwable: Throwable?) = Timber.e(throwable)
    }
}
