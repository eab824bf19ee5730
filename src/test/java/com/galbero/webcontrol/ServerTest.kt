/*
 * Runs HTTP and WebSocket requests against one MainService: static pages, password checks, status
 * strings built from SCPI queries, settings and password changes, file manager operations, screen
 * frames, control input, recording and the SCPI console. start launches the service only if the
 * WebSocket servers are not already up, so later tests reuse the same running service. Tests that
 * change state restore it in finally, so the tests after them see the defaults.
 */
package com.galbero.webcontrol

import com.galbero.app
import com.galbero.ethernet
import com.galbero.idle
import com.galbero.util.NetworkUtil
import com.galbero.util.ToastUtil
import com.galbero.util.WebControlManager
import com.galbero.webcontrol.http.AuthenticationUtil
import com.galbero.webcontrol.scpi.SCPIUtil
import com.galbero.webcontrol.util.FileManagerUtil
import com.galbero.webcontrol.websocket.WebSocketServerManager
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.Socket
import java.util.Base64

/** The HTTP and WebSocket servers of one MainService, started once for the class. */
@RunWith(RobolectricTestRunner::class)
class ServerTest {
    @Before fun start() {
        ethernet()
        // The servers outlive a single test, so the service is created only once.
        if (!WebSocketServerManager.started) {
            assertTrue("ports in use", PORTS.none(::open))
            Robolectric.buildService(MainService::class.java).create().startCommand(0, 1)
        }
        assertNotNull(waitFor { PORTS.all(::open).takeIf { it } })
    }

    private fun asset(name: String) = app.assets.open(name).use { String(it.readBytes()) }
    /**
     * Builds the Authorization header for the admin user with the given password.
     */
    private fun basic(pwd: String) = "Basic " + Base64.getEncoder().encodeToString("admin:$pwd".toByteArray())
    /**
     * The network status comes back as one $-separated line, split into fields.
     */
    private fun net() = get("/network.do").second.split('$')
    private val settings = "/network-settings.html"
    private val L = ":SYST:COMM:LAN:"

    @Test fun a04_pages() {
        assertEquals(200 to asset("index.html"), get("/"))
        assertEquals(200 to asset("index.html"), get("/index.html"))
        assertEquals(200 to asset("res/style.css"), get("/res/style.css"))
        assertEquals(404, get("/none.html").first)
    }

    @Test fun a05_settingsPageNeedsPassword() {
        // A missing header, a bare scheme and a wrong password each get 401 with the same
        // challenge header.
        for (a in listOf(null, "Basic", basic("wrong"))) call(settings, auth = a).use {
            assertEquals(401, it.code)
            assertEquals(AuthenticationUtil.RESPONSE_AUTH_HEADER_VALUE, it.header("WWW-Authenticate"))
        }
        assertEquals(200 to asset("network-settings.html"), get(settings, auth = basic("vendor")))
    }

    @Test fun a06_welcome() {
        val v = scpi("${L}IPAD?", "${L}HOST?", ":LXI:MDNS:SNAM:DES?")
        // Fixed identity fields are mixed with live values from the SCPI queries: the address, the
        // host and the mDNS service description.
        assertEquals(listOf("Acme Instruments", "SG1000", "SG1A000001", "00.01.00", "00:11:22:33:44:55", v[0],
            "USB0::0x0000::0x0001::SG1A000001::INSTR", v[1], v[2]), get("/welcome.do").second.split('$'))
    }

    @Test fun a07_network() {
        val v = scpi("${L}IPAD?", "${L}SMAS?", "${L}GAT?", "${L}DNS?", "${L}DHCP?", "${L}AUT?", "${L}STAT?",
            ":LXI:MDNS:STAT?", "${L}HOST?", ":LXI:MDNS:SNAM:DES?", "${L}DOM?")
        // Fields 4 to 6 are the DHCP, auto IP and static flags as "1" or "0".
        val m = v.slice(4..6).map { it == "1" }
        // Expected order: address, mask, gateway, DNS, mode name, CONNECTED, mode code, mDNS
        // state, host, DNS again, description and domain.
        assertEquals(v.take(4) + SCPIUtil.getIpModeString(m[0], m[1], m[2]) + "CONNECTED" +
            "${SCPIUtil.getIpModeCode(m[0], m[1], m[2])}" + v.slice(7..8) + v[3] + v.slice(9..10), net())
    }

    @Test fun a08_settings() { // posts the current settings with a new host name and description
        val old = net()
        val code = old[6].toInt()
        // Rebuilds each checkbox from the current mode code bits: 1 for DHCP, 2 for auto IP and 4
        // for manual, so only the host and description change.
        fun on(bit: Int) = if (code and bit != 0) "ON" else ""
        fun set(host: String, desc: String, auth: String? = basic("vendor")) = get("/settings.do", form("DHCP_enable", on(1),
            "AUTOIP_enable", on(2), "Manual_IP", on(4), "LXI_MDNS", "${old[7] == "1"}", "ipaddr", old[0], "netmask", old[1],
            "gateway", old[2], "dns", old[3], "HostName", host, "Description", desc), auth)
        try {
            for (a in listOf(null, basic("wrong"))) assertEquals(401, set("nobody", "x", a).first)
            // A rejected post leaves every setting as it was.
            assertEquals(old, net())
            assertEquals(200 to asset("network-settings.html"), set("bench;7", "lab\nB"))
            // The change is applied asynchronously, so this polls for up to 3000 ms until the host
            // field differs.
            val now = waitFor(3000) { net().takeIf { it[8] != old[8] } }
            // The semicolon and the newline are stripped from the new host and description.
            assertEquals(old.toMutableList().apply { this[8] = "bench7"; this[10] = "labB" }, now)
        } finally {
            set(old[8], old[10])
        }
    }

    @Test fun a09_changePassword() {
        // A wrong old password gets an error text rather than a status code.
        assertEquals("Old password is wrong", get("/changepwd.do", form("pass0", "x", "pass1", "y")).second)
        assertEquals("OK", get("/changepwd.do", form("pass0", "vendor", "pass1", "n3w")).second)
        try {
            assertEquals(200, get(settings, auth = basic("n3w")).first)
            assertEquals(401, get(settings, auth = basic("vendor")).first)
        } finally {
            get("/changepwd.do", form("pass0", "n3w", "pass1", "vendor"))
        }
    }

    @Test fun a10_identify() {
        val log = Tail((System.getenv("STUB_LOG_DIR") ?: "/tmp") + "/scpi-server.log")
        assertEquals(200, get("/identify.do").first)
        assertEquals("Connected", waitFor { ShadowToast.getTextOfLatestToast() })
        // The instrument stub logs the beep that the identify request triggers.
        assertTrue(log.has("BEEP 1"))
    }

    @Test fun a11_lxiIdentification() {
        val path = "/mnt/tmp/identification"
        NetworkUtil.identification(path, "SG1000", "SN9", "1.2", "127.0.0.1", "inst", "255.0.0.0", "00:11", "0.0.0.0", true, false)
        try {
            val (code, body) = get("/lxi/identification")
            assertEquals(200, code)
            assertTrue("<Model>SG1000</Model>" in body && "<DHCPEnabled>true</DHCPEnabled>" in body)
        } finally {
            File(path).delete()
        }
    }

    @Test fun a12_recording() {
        val f = File("/mnt/tmp/record.mp4")
        val bytes = byteArrayOf(0, 0, 0, 16) + "ftypmp42".toByteArray()
        f.writeBytes(bytes)
        try {
            // The file must come back byte for byte. These bytes form a minimal MP4 ftyp box
            // header.
            call("/record.mp4").use { assertEquals(200, it.code); assertArrayEquals(bytes, it.body!!.bytes()) }
        } finally {
            f.delete()
        }
    }

    @Test fun a13_fileManager() {
        // The directory name contains a single quote and a space, so any shell command built from
        // it must quote it.
        val d = "t'${System.nanoTime()} x"
        val root = File(FileManagerUtil.DISK_ROOT, d)
        fun post(op: String, vararg kv: String) = JSONObject(get("/fileManager/$op", form(*kv)).second)
        fun retCode(op: String, vararg kv: String) = post(op, *kv).getInt("retCode")
        fun upload(p: String) = get("/fileManager/upload", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("path", p).addFormDataPart("file", "f", "hi".toByteArray().toRequestBody()).build())
        try {
            assertEquals(listOf(200, 400, 200, 400), listOf(retCode("makeDir", "path", d), retCode("makeDir", "path", d),
                retCode("makeDir", "path", "$d/z"), retCode("makeDir", "path", "$d/q/r")))
            assertEquals(200, upload("$d/a.txt").first)
            // A file name that climbs out of the root is refused.
            assertEquals(400 to "invalid file name", upload("../a.txt"))
            assertEquals(400 to "parent folder not exists", upload("$d/q/a.txt"))
            // The declared Content-Length is 100 bytes more than is sent, so the server gets a
            // body cut off partway through the file part. The file must keep its old content "hi".
            Socket("127.0.0.1", 8080).use { // an upload cut off after part of the file leaves the file as it was
                val part = "--B\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n$d/a.txt\r\n--B\r\n" +
                    "Content-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\nNEW"
                it.getOutputStream().write(("POST /fileManager/upload HTTP/1.1\r\nHost: x\r\nContent-Type: multipart/form-data; " +
                    "boundary=B\r\nContent-Length: ${part.length + 100}\r\n\r\n$part").toByteArray())
                Thread.sleep(500)
            }
            // Gives the server time to notice the broken upload before the file is read.
            Thread.sleep(1000)
            assertEquals("hi", File(root, "a.txt").readText())
            val list = JSONObject(get("/fileManager/listDir?path=$d").second).getJSONArray("data")
            assertEquals(listOf("z", "a.txt"), List(list.length()) { list.getJSONObject(it).getString("name") })
            // fullPath is relative to the file manager root and starts with a slash.
            assertEquals("/$d/a.txt", list.getJSONObject(1).getString("fullPath"))
            assertEquals(2, list.getJSONObject(1).getInt("size"))
            // Paths that climb out of the root are refused for listing, renaming and downloading.
            assertEquals(400, JSONObject(get("/fileManager/listDir?path=../../etc").second).getInt("retCode"))
            assertEquals(400, retCode("rename", "path", "$d/a.txt", "newName", "../../b.txt"))
            assertTrue(post("rename", "path", "$d/a.txt", "newName", "b.txt").getBoolean("data"))
            assertEquals(200 to "hi", get("/fileManager/download?path=$d/b.txt"))
            assertEquals(404, get("/fileManager/download?path=../../etc/passwd").first)
            // removeFiles takes a JSON array of quoted paths.
            assertTrue(post("removeFiles", "files", JSONObject.quote(d).let { "[$it]" }).getBoolean("data"))
            assertTrue(!root.exists())
        } finally {
            root.deleteRecursively()
        }
    }

    /**
     * Runs twice to show that a second client also gets the size message before its first frame.
     */
    @Test fun a14_screenFrames() = repeat(2) { // each new client gets the size first
        ws(9001) { w ->
            val size = JSONObject(w.next() as String)
            assertEquals(listOf(640, 360), listOf(size.getInt("screen_width"), size.getInt("screen_height")))
            assertTrue(png(w.next()))
        }
    }

    @Test fun a15_control() {
        val t = Taps()
        idle()
        WebControlManager.registerCallback(t)
        val input = Tail(System.getenv("STUB_LOG") ?: "/tmp/stub-input.log")
        ws(9002) { w ->
            w.send("""{"type":"onmousedown","clientX":10,"clientY":20,"downDelta":5}""")
            assertEquals("down 5 10.0 20.0", waitFor { t.q.poll() })
            w.send("""{"type":"home"}""")
            // The home message becomes a key event on the input stub.
            assertTrue(input.has("input keyevent KEYCODE_HOME"))
        }
        WebControlManager.unregisterCallback(t)
    }

    @Test fun a16_screenshotAndRecord() {
        val f = File("/mnt/tmp/record.mp4")
        f.delete()
        // Looks for a screenrecord child process writing under /mnt.
        fun recording() = ProcessHandle.current().descendants()
            .anyMatch { it.info().commandLine().orElse("").contains("screenrecord /mnt") }
        try {
            ws(9003) { w ->
                w.send("take_screenshot")
                assertTrue(png(w.next()))
                w.send("record_screen_start")
                // Waits until the file has data and the recorder is running.
                assertNotNull(waitFor { f.takeIf { it.length() > 0 && recording() } })
                w.send("record_screen_stop")
                // Stopping must end the recorder process.
                assertNotNull(waitFor { (!recording()).takeIf { it } })
            }
            // Bytes 4 to 7 of the finished MP4 hold its ftyp box type.
            assertEquals("ftyp", String(f.readBytes(), 4, 4))
        } finally {
            f.delete()
        }
    }

    @Test fun a17_scpiClientGoneAtOnceLeavesTheServersUp() {
        // Each loop sends a WebSocket handshake and closes the socket at once. After twenty of
        // these, the HTTP server must still answer.
        repeat(20) {
            Socket("127.0.0.1", 9004).use { it.getOutputStream().write(("GET / HTTP/1.1\r\nHost: x\r\nUpgrade: websocket\r\n" +
                "Connection: Upgrade\r\nSec-WebSocket-Key: AAAAAAAAAAAAAAAAAAAAAA==\r\nSec-WebSocket-Version: 13\r\n\r\n").toByteArray()) }
        }
        Thread.sleep(1000)
        assertEquals(200, get("/welcome.do").first)
    }

    @Test fun a17_scpiConsole() = ws(9004) { w ->
        fun text(m: Any?) = String((m as String).chunked(2).map { it.toInt(16).toByte() }.toByteArray())
        val hello = text(w.next())
        assertTrue(hello, hello.startsWith(" * Connected to: TCPIP::") && hello.endsWith("::INSTR"))
        w.send("*IDN?")
        // Replies may come in several messages, so this polls until one holds the expected
        // identity text.
        assertNotNull(waitFor { text(w.got.poll() ?: return@waitFor null).takeIf { "Acme Instruments,SG1000," in it } })
    }
}
