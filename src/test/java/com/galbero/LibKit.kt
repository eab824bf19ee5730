package com.galbero

import android.app.Application
import android.app.Dialog
import android.hardware.display.DisplayManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.*
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowNetworkInfo
import java.util.concurrent.TimeUnit

val app: Application get() = RuntimeEnvironment.getApplication()

fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

/** A connected ethernet network: the instrument's LAN, which NetworkUtil and /network.do read. */
fun ethernet() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET,
    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED))

fun display(q: String = "w1024dp-h600dp", name: String = "Ext"): Display =
    app.getSystemService(DisplayManager::class.java)!!.getDisplay(ShadowDisplayManager.addDisplay(q, name))

fun View.tree(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

inline fun <reified T> Dialog.all() = findViewById<View>(android.R.id.content)!!.tree().filterIsInstance<T>()

/** Presentations are created on a TYPE_PRESENTATION window context, which API 30+ requires the window to keep. */
fun <T : Dialog> T.typed() = apply { window!!.setType(WindowManager.LayoutParams.TYPE_PRESENTATION) }
