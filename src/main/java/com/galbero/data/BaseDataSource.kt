/*
 * Base for data sources. Only readAll is open for subclasses to override; updateAll and update are
 * final.
 */
package com.galbero.data

open class BaseDataSource {

    fun updateAll() {
    }

    open suspend fun readAll() {

    }

    fun <T>update(messageID: Int) {
    }
}
