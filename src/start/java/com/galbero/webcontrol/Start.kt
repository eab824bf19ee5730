package com.galbero.webcontrol

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Starts the app as Android would on the instrument, with Robolectric as the host: the manifest's
 * application (created by Robolectric, which also binds WebControlService), MainActivity from the
 * launcher intent, MainService from the intent that MainActivity sent, on a connected ethernet
 * network; then keeps the main looper running until the process is stopped. Not a test: the normal test run leaves it out (start.sh).
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED))
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == MainService::class.java.name }
        Robolectric.buildService(MainService::class.java, Intent(started)).create().startCommand(0, 1)
        println("web control: http://127.0.0.1:8080/ and ws://127.0.0.1:9001-9004 (Ctrl-C stops)")
        val mainLooper = shadowOf(Looper.getMainLooper())
        while (true) {
            mainLooper.idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
