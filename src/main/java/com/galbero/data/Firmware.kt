/*
 * Describes a firmware series: a URL, a file size and a keyed map of entries of type T, filled by
 * Gson and made Parcelable. writeToParcel writes the scalars, then the map size, then each key and
 * value. The Parcel constructor reads them back in the same order into a LinkedHashMap, so entry
 * order survives the round trip.
 */
package com.galbero.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.LinkedHashMap

data class Firmware<T>(@SerializedName("series")val sn: String,
                       @SerializedName("url")val url: String,
                       @SerializedName("filesize") val fileSize: Long,
                       @SerializedName("list") val list: Map<String, T>) : Parcelable {

    /**
     * T is erased, so this cast checks nothing. The values are whatever readValue rebuilds, and a
     * wrong type shows up only when an entry is used.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt().let { size ->
            LinkedHashMap<String?, Any?>(size).apply {
                repeat(size) {
                    this[parcel.readString()] = parcel.readValue(Firmware::class.java.classLoader)
                }
            } as Map<String, T>
        }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sn)
        parcel.writeString(url)
        parcel.writeLong(fileSize)
        parcel.writeInt(list.size)
        list.forEach { (key, value) ->
            parcel.writeString(key)
            // writeValue handles only types that Parcel knows how to write; a value of any other
            // type makes it throw.
            parcel.writeValue(value)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Firmware<*>> {
            override fun createFromParcel(parcel: Parcel): Firmware<*> {
                // Type arguments are not available here, so every map is rebuilt as a
                // Firmware<Any>.
                return Firmware<Any>(parcel)
            }

            override fun newArray(size: Int): Array<Firmware<*>?> {
                return arrayOfNulls(size)
            }
        }
    }
}
