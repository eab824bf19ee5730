/*
 * Looks up colors, drawables and strings either by resource ID or by resource name in the app's
 * own package. The name-based lookups all go through getIdentifier and fall back when the name is
 * null, empty or not found. The fallbacks are null for strings, transparent for colors and
 * R.drawable.logo for drawables.
 */
package com.galbero.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import com.galbero.core.R
import kotlin.jvm.JvmStatic

object ContextUtil {
    /**
     * Zero is also what Resources.getIdentifier returns for no match, so one check covers both an
     * empty name and an unknown one.
     */
    private const val NOT_A_VALID_RESOURCE_ID = 0

    @JvmStatic
    fun getColor(context: Context, res: Int): Int = context.getColor(res)

    @JvmStatic
    fun getDrawable(context: Context, res: Int): Drawable? =
        AppCompatResources.getDrawable(context, res)

    @JvmStatic
    fun getString(context: Context, res: Int): String = context.getString(res)

    @JvmStatic
    fun getStringArray(context: Context, res: Int): Array<String> =
        context.resources.getStringArray(res)

    fun getIdentifier(context: Context, name: String?, defType: String?): Int {
        return if (TextUtils.isEmpty(name)) {
            NOT_A_VALID_RESOURCE_ID
        } else {
            // Searches only this app's package for a resource of the given type with that name.
            context.resources.getIdentifier(name, defType, context.packageName)
        }
    }

    fun getString(context: Context, name: String?): String? {
        val id = getIdentifier(context, name, "string")
        return if (id == NOT_A_VALID_RESOURCE_ID) null else context.resources.getString(id)
    }

    fun getColor(context: Context, name: String?): Int {
        val id = getIdentifier(context, name, "color")
        return if (id == NOT_A_VALID_RESOURCE_ID) {
            context.getColor(android.R.color.transparent)
        } else {
            context.getColor(id)
        }
    }

    fun getDrawableResourceId(context: Context, name: String?): Int {
        val id = getIdentifier(context, name, "drawable")
        // An unknown or empty name still yields a usable drawable ID, never zero.
        return if (id == NOT_A_VALID_RESOURCE_ID) R.drawable.logo else id
    }
}
