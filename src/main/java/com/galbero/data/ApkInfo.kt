/*
 * Carries an APK's version code, version name and two comment strings. Gson fills them from the
 * snake_case JSON keys, and the class can also be written to a Parcel and rebuilt from one.
 */
package com.galbero.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ApkInfo(@SerializedName("version_code") val versionCode: Int,
                   @SerializedName("version_name") val versionName: String,
                   @SerializedName("comment_cn") val commentCN: String,
                   @SerializedName("comment_en") val commentEN: String): Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The !! throws if any string
     * was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(versionCode)
        parcel.writeString(versionName)
        parcel.writeString(commentCN)
        parcel.writeString(commentEN)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ApkInfo> {
            override fun createFromParcel(parcel: Parcel): ApkInfo {
                return ApkInfo(parcel)
            }

            override fun newArray(size: Int): Array<ApkInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
