/*
 * Exercises client pieces against live local endpoints: a socket-style stream over a WebSocket, a
 * delayed screenshot file, the SCPI connector's reply callbacks, and SCPIUtil's formatting. The
 * echo server records each binary frame, echoes it, then closes. This lets the client read to end
 * of stream and shows that frames written just before close still arrive.
 */
package com.galbero.webcontrol

import com.galbero.*
import com.galbero.webcontrol.scpi.*
import com.galbero.webcontrol.util.WebSocketSocket
import kotlinx.coroutines.runBlocking
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.*
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class LibClientTest {
    @Test
    fun webSocketSocketStreamsBinaryFramesBothWays() {
        // start() runs in the background, so the test waits for onStart before connecting.
        val up = CountDownLatch(1)
        val frames = LinkedBlockingQueue<String>()
        val echo = object : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
            override fun onStart() = up.countDown()
            override fun onOpen(c: WebSocket, h: ClientHandshake) {}
            override fun onClose(c: WebSocket, code: Int, reason: String, remote: Boolean) {}
            override fun onMessage(c: WebSocket, m: String) {}
            // slice() gives the decoder its own position, so decoding does not consume b before it
            // is echoed. Closing right after the echo ends the client's input stream.
            override fun onMessage(c: WebSocket, b: ByteBuffer) = c.run { frames += Charsets.UTF_8.decode(b.slice()).toString(); send(b); close() }
            override fun onError(c: WebSocket?, e: Exception) {}
        }
        echo.start()
        up.await(5, TimeUnit.SECONDS)
        val s = WebSocketSocket("ws://127.0.0.1:${echo.port}")
        s.getOutputStream().run { write("ping".toByteArray()); flush() }
        // readBytes returns only because the server closes the connection after echoing.
        assertEquals("ping", s.getInputStream().readBytes().decodeToString())
        s.close()
        // After close, writing fails with IOException instead of being silently dropped.
        assertThrows(IOException::class.java) { s.getOutputStream().write(1) }
        // Java-WebSocket's client drops frames still queued when close() comes before its read thread is back in read().
        WebSocketSocket("ws://127.0.0.1:${echo.port}").run { Thread.sleep(100); getOutputStream().write(":SYST:BEEP\n".toByteArray()); close() }
        // Both frames must reach the server, including the one written just before close.
        assertEquals(listOf("ping", ":SYST:BEEP\n"), listOf(frames.poll(5, TimeUnit.SECONDS), frames.poll(5, TimeUnit.SECONDS)))
        echo.stop()
        // Once the server is stopped, the constructor itself throws, because it opens the
        // connection.
        assertThrows(IOException::class.java) { WebSocketSocket("ws://127.0.0.1:${echo.port}") }
    }

    @Test
    fun screenshotWritesAPngAfterItsDelay() {
        val f = File("/mnt/tmp/libshot.png").apply { delete() }
        val started = System.currentTimeMillis()
        // The quoted pattern is a literal, so the file name is libshot whatever the date.
        runBlocking { screenshot(SimpleDateFormat("'libshot'"), display()) }
        // The screenshot is taken only after a delay of at least 3000 ms.
        assertTrue(System.currentTimeMillis() - started >= 3000)
        // Bytes 1 to 3 of a PNG file spell PNG in its fixed signature.
        assertEquals("PNG", f.readBytes().decodeToString(1, 4))
        f.delete()
    }

    @Test
    fun scpiConnectorDeliversRepliesAsTextAndHex() {
        val got = LinkedBlockingQueue<Pair<String, String>>()
        val cb = object : SCPIConnector.ResultCallback {
            override fun onResultAvailable(strData: String, hexData: String) { got += strData to hexData }
        }
        SCPIConnector.addResultCallback(cb)
        // Runs twice, so a second query on the same connector also gets its reply.
        repeat(2) {
            SCPIConnector.sendMessage2SCPIServer("*IDN?", null)
            val (str, hex) = got.poll(5, TimeUnit.SECONDS)!!
            assertTrue(str.startsWith("Acme Instruments,"))
            // The hex form must match getHexString of the text form.
            assertEquals(SCPIConnector.getHexString(str), hex)
        }
        SCPIConnector.removeResultCallback(cb)
        assertFalse(SCPIConnector.hasResultCallback(cb))
        // Each byte becomes two lowercase hex digits, with -1 read unsigned as ff.
        assertEquals("0aff", SCPIConnector.bytesToHexString(byteArrayOf(10, -1)))
    }

    @Test
    fun scpiHelpersSanitiseValuesAndDefaultToUnknown() {
        val out = StringWriter()
        SCPIUtil.setInfo(":SYST:COMM:LAN:HOST", "a;b\n:X", BufferedWriter(out))
        // The value loses ; and newline before being written, and the line is the command, a
        // space, the value and a newline.
        assertEquals(":SYST:COMM:LAN:HOST ab:X\n", out.toString())
        // A reader with nothing in it gives "unknown".
        assertEquals("unknown", SCPIUtil.getInfo("*IDN", null, BufferedReader(StringReader(""))))
    }
}
