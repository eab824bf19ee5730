package com.galbero.data

import android.os.*
import androidx.databinding.BaseObservable
import androidx.databinding.Observable
import com.galbero.core.BR
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataTest {
    @Test
    fun messageQueueMovesRepeatsToTheTailAndDropsTheHeadWhenFull() {
        val q = MessageQueue<Int>(3)
        listOf(1, 2, 3).forEach(q::enqueue)
        q.enqueueIfDiff(2)
        q.enqueueIfDiff(4)
        assertEquals(listOf(3, 2, 4), q.getAllElements())
        q.removeAll { it > 2 }
        assertEquals(2 to null, q.dequeue() to q.dequeue())
    }

    @Test
    fun fixedSizeListEvictsTheOldest() {
        val l = FixedSizeList<String>(2)
        listOf("a", "b", "c").forEach(l::add)
        assertEquals(listOf("b", "c"), l.getAll())
        assertEquals(null to true, l[2] to l.isFull())
    }

    @Test
    fun firmwareAndApkInfoSurviveAParcel() {
        val fw = Firmware("S1", "http://127.0.0.1/f", 9L, mapOf("p" to ApkInfo(3, "1.2", "cn", "en")))
        val p = Parcel.obtain()
        fw.writeToParcel(p, 0)
        p.setDataPosition(0)
        assertEquals(fw, Firmware.CREATOR.createFromParcel(p))
    }

    @Test
    fun observableTuplesNotifyTheChangedFieldOnly() {
        val t = ObservableTriple(1, "a", 2.0)
        val q = ObservableQuadruple(1, 2, 3, 4)
        val ids = mutableListOf<Int>()
        val cb = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) { ids += propertyId }
        }
        listOf<BaseObservable>(t, q).forEach { it.addOnPropertyChangedCallback(cb) }
        t.first = 0
        t.second = "b"
        t.third = 3.0
        q.fourth = 5
        assertEquals(listOf(BR.first, BR.second, BR.third, BR.fourth), ids)
        assertEquals("(0, b, 3.0)" to "(1, 2, 3, 5)", t.toString() to q.toString())
        assertEquals(ObservableTriple(1, "a", 2.0), t)
    }
}
