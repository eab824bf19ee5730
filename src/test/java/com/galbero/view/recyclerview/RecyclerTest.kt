/*
 * Tests the delegate-based recycler adapter and two item decorations on a real RecyclerView under
 * Robolectric. Each item is bound by the first delegate whose isForViewType accepts it, and its
 * view type is that delegate's order of registration. The decorations are checked through the
 * offsets that the layout manager reports and through the pixels drawn into a bitmap.
 */
package com.galbero.view.recyclerview

import android.graphics.*
import android.view.*
import android.view.View.MeasureSpec.*
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.*
import com.galbero.app
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecyclerTest {
    /**
     * A minimal ViewDataBinding that only wraps a root view, letting BaseViewHolder be built
     * without generated binding code.
     */
    class Binding(v: View) : ViewDataBinding(null as Any?, v, 0) {
        override fun onFieldChange(i: Int, o: Any?, j: Int) = false
        override fun setVariable(i: Int, o: Any?) = false
        override fun executeBindings() {}
        override fun invalidateAll() {}
        override fun hasPendingBindings() = false
    }

    /**
     * Accepts items whose first character equals c, and binds them as "c:item" so the output shows
     * which delegate did the binding.
     */
    class Kind(private val c: Char) : AdapterDelegate<List<String>>() {
        override fun onCreateViewHolder(parent: ViewGroup) = BaseViewHolder(Binding(TextView(parent.context)))
        override fun onBindViewHolder(items: List<String>, position: Int, holder: BaseViewHolder<out ViewDataBinding>) {
            (holder.binding.root as TextView).text = "$c:${items[position]}"
        }
        override fun isForViewType(items: List<String>, position: Int) = items[position][0] == c
    }

    @Test
    fun itemsBindThroughTheirDelegateWithLinearSpacing() {
        val a = MultiItemTypeAdapter(app, listOf("a1", "b2", "a3"))
        a.delegatesManager.addDelegate(Kind('a')).addDelegate(Kind('b'))
        val rv = RecyclerView(app)
        rv.layoutManager = LinearLayoutManager(app)
        rv.adapter = a
        rv.addItemDecoration(LinearSpaceItemDecoration(8))
        rv.measure(makeMeasureSpec(300, EXACTLY), makeMeasureSpec(600, EXACTLY))
        rv.layout(0, 0, 300, 600)
        val views = (0 until rv.childCount).map { rv.getChildAt(it) }
        assertEquals(listOf("a:a1", "b:b2", "a:a3"), views.map { (it as TextView).text.toString() })
        // The view type is the delegate's registration index: a items use 0 and b items use 1.
        assertEquals(listOf(0, 1, 0), (0..2).map { a.getItemViewType(it) })
        val lm = rv.layoutManager!!
        val (_, mid, last) = views
        // The middle item gets 8 on top and left and nothing below it. Only the last item also
        // gets 8 at the bottom.
        assertEquals(listOf(8, 8, 0, 8), listOf(lm.getTopDecorationHeight(mid), lm.getLeftDecorationWidth(mid),
            lm.getBottomDecorationHeight(mid), lm.getBottomDecorationHeight(last)))
        // An item that no delegate accepts makes getItemViewType throw.
        assertThrows(IllegalStateException::class.java) { MultiItemTypeAdapter(app, listOf("c")).getItemViewType(0) }
    }

    @Test
    fun backgroundStripesAlternateFromTheTopWithATail() {
        val rv = RecyclerView(app).apply { layout(0, 0, 100, 250) }
        val bmp = Bitmap.createBitmap(100, 250, Bitmap.Config.ARGB_8888)
        val deco = BackgroundItemDecoration()
        deco.onDraw(Canvas(bmp), rv, RecyclerView.State())
        // Before an item height is set, nothing is drawn and the pixel stays transparent.
        assertEquals(0, bmp.getPixel(5, 5))
        deco.setItemHeight(60)
        deco.onDraw(Canvas(bmp), rv, RecyclerView.State())
        val silver = 0xFFC0C0C0.toInt()
        // With 60-pixel items in a 250-pixel list, the stripes are silver from 0 to 60, white from
        // 60 to 120, silver from 120 to 180, white from 180 to 240, and a silver tail from 240 to
        // 250. Each sample point falls inside one of these bands.
        assertEquals(listOf(silver, Color.WHITE, silver, Color.WHITE, silver), listOf(10, 70, 130, 190, 245).map { bmp.getPixel(5, it) })
    }
}
