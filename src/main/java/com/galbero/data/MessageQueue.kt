/*
 * Bounded FIFO built on ArrayBlockingQueue. It offers non-blocking and blocking removal, plus a
 * deduplicating enqueue that keeps a single copy of an element at the tail.
 */
package com.galbero.data

import java.util.concurrent.ArrayBlockingQueue

class MessageQueue<T: Any>(private val capacity: Int) {

    private val queue = ArrayBlockingQueue<T>(capacity)

    // moves an existing equal element to the tail; drops the head when full
    @Synchronized
    fun enqueueIfDiff(element: T) {
        if(queue.contains(element)) {
            queue.remove(element)
        }
        if(queue.size >= capacity) {
            dequeue()
        }
        enqueue(element)
    }

    fun enqueue(message: T) {
        try {
            // put blocks while the queue is full, and enqueueIfDiff dequeues first so that it does
            // not.
            queue.put(message)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so callers can still see it; the message is not queued.
            Thread.currentThread().interrupt()
            // 处理中断
        }
    }

    fun dequeue(): T? {
        // Returns null at once when the queue is empty.
        return queue.poll()
    }

    @Throws(InterruptedException::class)
    fun dequeueBlock(): T {
        // Waits until an element is available.
        return queue.take()
    }

    fun contains(message: T): Boolean{
        return queue.contains(message)
    }

    fun removeAll(predicate: (T) -> Boolean) {
        queue.removeAll(predicate)
    }

    fun removeAll() {
        queue.clear()
    }

    fun size(): Int {
        return queue.size
    }

    fun isEmpty(): Boolean {
        return queue.isEmpty()
    }

    fun getAllElements(): List<T> {
        // Returns a copy, so later queue changes do not affect it.
        return queue.toList()
    }
}
