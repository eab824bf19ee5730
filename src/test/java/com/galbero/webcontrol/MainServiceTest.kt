/*
 * Starts MainService twice and checks that the servers come up once, that the display server
 * follows a rotation reported to the service's watcher, and that destroying the service closes
 * every port. waitFor keeps polling until its block returns non-null, which is why each check maps
 * false to null with takeIf.
 */
package com.galbero.webcontrol

import android.view.IRotationWatcher
import android.view.Surface
import com.galbero.webcontrol.websocket.WebSocketServerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainServiceTest {
    @Test fun a03_serversStartOnceFollowRotationAndStop() {
        // All ports must be free first. Otherwise the later checks could pass against some other
        // process.
        assertTrue("ports in use", PORTS.none(::open))
        val c = Robolectric.buildService(MainService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        assertNotNull(waitFor { PORTS.all(::open).takeIf { it } })
        // The watcher is private, so reflection reads it from the service instance.
        val w = MainService::class.java.getDeclaredField("rotationWatcher").apply { isAccessible = true }.get(c.get())
        (w as IRotationWatcher).onRotationChanged(Surface.ROTATION_90)
        // ROTATION_90 reaches the display WebSocket server as 90 degrees.
        assertEquals(90, WebSocketServerManager.displayWebSocketServer.rotation)
        c.destroy()
        assertNotNull(waitFor { PORTS.none(::open).takeIf { it } })
    }
}
