/*
 * Bounded list that keeps only the newest maxSize elements and evicts the oldest when one more is
 * added.
 */
package com.galbero.data

import java.util.Collections

class FixedSizeList<T>(private val maxSize: Int) {
    private val list = Collections.synchronizedList(mutableListOf<T>())

    fun add(element: T) {
        // Adding and trimming happen under one lock, so readers never see more than maxSize
        // elements. For example, with maxSize 3, adding d to a, b, c leaves b, c, d.
        synchronized(list) {
            list.add(element)
            if (list.size > maxSize) {
                list.removeAt(0)
            }
        }
    }

    operator fun get(index: Int): T? = when {
        index in 0 until list.size -> list[index]
        else -> null
    }

    /**
     * Returns the live synchronized list, so iterating it needs a synchronized block on it.
     */
    fun getAll(): List<T> = list

    fun size(): Int = list.size

    fun isEmpty(): Boolean = list.isEmpty()

    fun isFull(): Boolean = list.size >= maxSize

    fun clear() = list.clear()
}
