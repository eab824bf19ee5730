/*
 * Runs the app's start-up checks, then MainActivity, then the web control binder, in name order.
 * Start-up must see the stored default credentials, save and verify a new password, detect an
 * added HDMI display and relay a touch to a registered callback. The activity test checks the
 * address text, the orientation buttons, that the activity finishes, and that MainService was
 * started.
 */
package com.galbero.webcontrol

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.galbero.util.DisplayUtil
import com.galbero.util.NetworkUtil
import com.galbero.util.WebControlManager
import com.galbero.webcontrol.http.AuthenticationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // a01 first: DisplayUtil keeps the first app's DisplayManager
class AppTest {
    @Test fun a01_appStart() {
        val basic = Base64.getEncoder().encodeToString("admin:vendor".toByteArray())
        // The stored value is the Base64 of the default user and password pair.
        assertEquals(basic, SPUtils.getInstance().getString("http_authorization_basic"))
        AuthenticationUtil.saveNewPassword("x")
        // init is called after saving, so verifyOriginalPassword checks against the newly saved
        // password.
        AuthenticationUtil.init()
        assertTrue(AuthenticationUtil.verifyOriginalPassword("x"))
        ShadowDisplayManager.addDisplay("w960dp-h540dp", "HDMI 1")
        // Idling the main looper delivers the display-added event before the flag is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(DisplayUtil.isHDMIDisplayPluggedIn)
        val t = Taps()
        WebControlManager.registerCallback(t)
        WebControlManager.onEvent("move", 1, 3, 10f, 20f)
        assertEquals("move 2 10.0 20.0", t.q.poll())
    }

    @Test fun a02_mainActivity() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no address available, the info text shows the no-address string.
        val ip = NetworkUtil.getIpAddress(a).ifEmpty { a.getString(R.string.info_no_address) }
        assertEquals(ip, a.findViewById<TextView>(R.id.info)!!.text.toString())
        for ((id, o) in listOf(R.id.landscape to ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            R.id.portrait to ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            R.id.unspecified to ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
            a.findViewById<View>(id)!!.performClick()
            assertEquals(o, a.requestedOrientation)
        }
        // The activity has finished once the orientation buttons are clicked.
        assertTrue(a.isFinishing)
        val app = shadowOf(a.application)
        // Walks every started service until it finds MainService.
        assertTrue(generateSequence { app.nextStartedService }.any { it.component?.className == MainService::class.java.name })
    }

    @Test fun a18_webControlServiceCallbacks() {
        // Goes through Stub.asInterface, so the calls below use the AIDL interface rather than the
        // service class.
        val s = IWebControl.Stub.asInterface(Robolectric.buildService(WebControlService::class.java).create().get().onBind(Intent()))
        val t = Taps()
        s.registerCallback(t)
        // Registering null is accepted and adds no receiver.
        s.registerCallback(null)
        // Only down, move and up are relayed. An unknown event type and a null type are ignored.
        for (e in listOf("down", "move", "up", "other", null)) s.onEvent(e, 1, 2, 3f, 4f)
        assertEquals(listOf("down 1 3.0 4.0", "move 1 3.0 4.0", "up 1 3.0 4.0"), t.q.toList())
        s.unregisterCallback(t)
        s.onEvent("down", 1, 2, 3f, 4f)
        // The size stays at 3, so nothing is delivered after unregistering.
        assertEquals(3, t.q.size)
    }
}
