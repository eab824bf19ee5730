/*
 * Turns string-array resources whose items are JSON objects into Mapping entries and caches them
 * per array resource id. The entries are cached either as a list in array order or as a sparse
 * array keyed by each entry's value. Parsing resolves each entry's string name, drawable name and
 * value text once. The cached Mapping objects are shared with all callers, so reload rewrites
 * their text in place.
 */
package com.galbero.util

import android.content.Context
import android.text.TextUtils
import androidx.collection.SparseArrayCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.galbero.data.Mapping

object MappingHelper {
    /**
     * Outer key is the string-array resource id and inner key is Mapping.value; getArray fills it
     * lazily.
     */
    private val arrayCache = SparseArrayCompat<SparseArrayCompat<Mapping>>()
    /**
     * Keyed by string-array resource id; getList fills it lazily.
     */
    private val listCache = SparseArrayCompat<List<Mapping>>()

    /**
     * Re-reads each cached entry's text from its stored string resource id, so the text follows
     * the current resource configuration without parsing the JSON again. Entries whose id is 0
     * keep their text.
     */
    fun reload() {
        LogUtil.TimberWrapper.d("reload start..., arrayCache.size: ${arrayCache.size()}, listCache.size: ${listCache.size()}")
        val context = Utils.getApp()

        if (!arrayCache.isEmpty()) {
            val size = arrayCache.size()

            for (index in 0 until size) {
                val array = arrayCache.valueAt(index)
                val arraySize = array.size()

                for (arrayIndex in 0 until arraySize) {
                    val mapping = array.valueAt(arrayIndex)

                    if (mapping.strResId != 0) {
                        mapping.str = context.getString(mapping.strResId)
                    }
                }
            }
        }

        if (!listCache.isEmpty()) {
            val size = listCache.size()

            for (index in 0 until size) {
                if (listCache.valueAt(index) != null) {
                    val list = listCache.valueAt(index)

                    if (!list.isEmpty()) {
                        val listSize = list.size

                        for (listIndex in 0 until listSize) {
                            val mapping = list[listIndex]

                            if (mapping.strResId != 0) {
                                mapping.str = context.getString(mapping.strResId)
                            }
                        }
                    }
                }
            }
        }
        LogUtil.TimberWrapper.d("reload end...")
    }

    private fun convertToList(context: Context, resId: Int): List<Mapping> {
        val array = context.resources.getStringArray(resId)
        val list = ArrayList<Mapping>()

        // An item with bad JSON or a non-integer value text throws inside this try and is skipped,
        // so the list can be shorter than the array.
        array.forEach {
            try {
                list.add(
                    GsonUtils.fromJson(it, Mapping::class.java).also {
                        it.parse(Utils.getApp())
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return list
    }

    fun convertToArray(context: Context, resourceId: Int): SparseArrayCompat<Mapping> {
        val array = ContextUtil.getStringArray(context, resourceId)
        val sparseArray = SparseArrayCompat<Mapping>()

        array.forEach {
            try {
                val mapping = GsonUtils.fromJson(it, Mapping::class.java).also {
                    it.parse(Utils.getApp())
                }
                // Entries that share a value overwrite each other, so the last one in the array
                // wins.
                sparseArray.put(mapping.value, mapping)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return sparseArray
    }

    /**
     * Resolution uses the application context, not the caller's. A resource id of 0 is taken as
     * not found and leaves the text or image unset.
     */
    private fun Mapping.parse(context: Context) {
        if (!TextUtils.isEmpty(si)) {
            strResId = ContextUtil.getIdentifier(context, si, "string")

            if (strResId != 0) {
                str = context.resources.getString(strResId)
            }
        }

        if (!TextUtils.isEmpty(pi)) {
            try {
                picResId = ContextUtil.getIdentifier(context, pi, "drawable")

                if (picResId != 0) {
                    pic = ContextCompat.getDrawable(context, picResId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                println(this@MappingHelper.toString())
            }
        }

        if (!TextUtils.isEmpty(v)) {
            value = v.toInt()
        }
    }

    fun getArray(context: Context, resourceId: Int): SparseArrayCompat<Mapping> {
        // Built once per resource id; later calls return the same instance.
        if (!arrayCache.containsKey(resourceId)) {
            arrayCache.put(resourceId, convertToArray(context, resourceId))
        }
        return arrayCache[resourceId] ?: SparseArrayCompat<Mapping>()
    }

    /**
     * Locks on MappingHelper so two threads cannot both build and store the same list.
     */
    @Synchronized
    fun getList(context: Context, resourceId: Int): List<Mapping> {
        if (!listCache.containsKey(resourceId)) {
            listCache.put(resourceId, convertToList(context, resourceId))
        }
        return listCache[resourceId] ?: emptyList()
    }

    fun getMapping(context: Context, resourceId: Int, value: Int): Mapping {
        val array = getArray(context, resourceId)
        // A missing value gives a fresh empty Mapping rather than null, and that fallback is not
        // cached.
        return if (array.containsKey(value)) {
            array[value] ?: Mapping()
        } else Mapping()
    }
}
