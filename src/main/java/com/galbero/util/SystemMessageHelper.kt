/*
 * Keeps a list of alarm messages as (id, text, timestamp) triples, mutated in place inside
 * LiveData, so observers are told through flag instead of a new value.
 */
package com.galbero.util

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.TimeUtils

/**
 * 警报提示的消息
 */
object SystemMessageHelper {
    val messages = MutableLiveData<MutableList<Triple<Int, String, String>>>(ArrayList())
    val flag = ObservableBoolean(false)

    fun addSystemMessage(messageID:Int,messageContent:String) {
        val dateStr = TimeUtils.millis2String(System.currentTimeMillis())
        messages.value?.add(Triple(messageID, messageContent, dateStr))

        flag.notifyChange()
    }

    fun newestMessage(): String? {
        // When the LiveData value is null, size becomes -1 and the lookup below yields null
        // through the safe calls.
        val size = messages.value?.size ?: -1
        if (size == 0)
            return null
        return messages.value?.get(size - 1)?.second
    }
}
