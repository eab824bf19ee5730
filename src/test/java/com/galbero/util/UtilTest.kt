/*
 * Covers the small helpers under util: resource mappings, lookups by resource name, number and
 * string extensions, network and file checks, upgrade checks against a local HTTP server, system
 * bars and messages, app-wide view models, and relaying web control touches. Each test sets up its
 * own inputs. The only shared setup is the Utils.init call before every test.
 */
package com.galbero.util

import android.content.ContextWrapper
import android.content.res.Resources
import android.net.*
import android.view.View
import android.view.View.*
import androidx.databinding.Observable
import androidx.lifecycle.*
import com.blankj.utilcode.util.*
import com.galbero.*
import com.galbero.core.R
import com.galbero.data.*
import com.galbero.webcontrol.Taps
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    /**
     * An empty ViewModel type, used only to ask for the same app-wide instance twice.
     */
    class VM : ViewModel()

    @Before
    fun init() = Utils.init(app)

    @Test
    fun mappingsParseResourceNamesSkipBadEntriesAndReload() {
        /**
         * Four entries: one full entry, one with an unknown string name and no picture, one with
         * no usable value, and one that is not valid JSON. The last two are expected to be
         * skipped.
         */
        val json = arrayOf("""{"si":"inf_button_ok","v":"1","pi":"logo"}""", """{"si":"nope","v":"2"}""", """{"v":"x"}""", "[")
        @Suppress("DEPRECATION")
        val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun getStringArray(id: Int) = json
        }
        val ctx = object : ContextWrapper(app) { override fun getResources() = res }
        val ok = MappingHelper.getMapping(ctx, 7, 1)
        assertEquals(listOf("OK", R.drawable.logo, true), listOf(ok.str, ok.picResId, ok.pic != null))
        val nope = MappingHelper.getMapping(ctx, 7, 2)
        assertEquals(listOf(0, null, 0), listOf(nope.strResId, nope.str, nope.picResId))
        /**
         * A value that no entry carries gives a mapping whose value is -1.
         */
        assertEquals(-1, MappingHelper.getMapping(ctx, 7, 9).value)
        val list = MappingHelper.getList(ctx, 8)
        /**
         * Only entries 1 and 2 survive, so bad entries are skipped rather than ending the parse.
         */
        assertEquals(listOf(1, 2), list.map { it.value })
        ok.str = "old"
        list[0].str = "old"
        MappingHelper.reload()
        /**
         * reload resolves the string names again on mappings that callers already hold. The text
         * edited to "old" returns to the resource text, and the unknown name stays null.
         */
        assertEquals(listOf("OK", "OK", null), listOf(ok.str, list[0].str, list[1].str))
    }

    @Test
    fun contextLookupsByNameFallBack() {
        // Lookup by resource name gives null for an unknown string, 0 for an unknown colour, and
        // the logo drawable when the drawable name is null.
        assertEquals("OK" to null, ContextUtil.getString(app, "inf_button_ok") to ContextUtil.getString(app, "nope"))
        assertEquals(0xFFC0C0C0.toInt() to 0, ContextUtil.getColor(app, "silver") to ContextUtil.getColor(app, "nope"))
        assertEquals(R.drawable.ic_close to R.drawable.logo,
            ContextUtil.getDrawableResourceId(app, "ic_close") to ContextUtil.getDrawableResourceId(app, null))
        assertEquals(0, ContextUtil.getIdentifier(app, "", "string"))
    }

    @Test
    fun numberAndTextHelpersFollowTheirExamples() {
        // The expected digits equal the power of ten of the leading digit: 123.4 gives 2, 0.005
        // gives -3, and zero gives 0.
        assertEquals(listOf(2, -3, 0), listOf(123.4, -0.005, 0.0).map { it.getDefaultSelectDigit() })
        assertEquals(listOf(3, 0, -2), listOf(-1, 1, 3).map { 12.34.getUISelectDigit("12.34", it) })
        // The delta is 0, so the sum must be exactly the double 0.3. Plain double addition gives
        // 0.30000000000000004 instead.
        assertEquals(0.3, 0.1 plusByBigDecimal 0.2, 0.0)
        assertEquals(0.25, 2.0 powByBigDecimal -2, 0.0)
        // Both forms must give exactly the same double as 1 / 3.0.
        assertEquals(1 / 3.0 to 1 / 3.0, (1.0 divideByBigDecimal 3.0) to (3.0 powByBigDecimal -1))
        // With false, "0.05" gives 3, the index of its 5. The flag changes the result, and an
        // all-zero string with true gives 1.
        assertEquals(listOf(3, -3, 1), listOf("0.05" to false, "0.05" to true, "00.0" to true).map { it.first.getFirstNonZeroDigit(it.second) })
        // Cuts the text to at most two digits after the separator. Shorter text, or text with no
        // separator, comes back unchanged.
        assertEquals(listOf("3.14", "3.1", "31"), listOf("3.14159", "3.1", "31").map { it.keepDecimalDigit('.', 2) })
        assertEquals(2, "12ab".getFirstNonNumDigit())
        assertEquals("a/b" to "xbc", "a//b".formatFilePath() to "abc".replaceNthCharacter(0, 'x'))
        // Only "1" and "INVERTED" count as true. "on" and null are false.
        assertEquals(listOf(true, true, false, false), listOf("1", "INVERTED", "on", null).map { it.toBoolean() })
        // A space or a non-ASCII character makes the text invalid. Slashes and dots do not.
        assertEquals(listOf(true, true, false), listOf("a b", "名", "/a/b.txt").map { it.containInValid() })
        assertEquals("OFF" to 1, (null as Boolean?).toOnOrOff() to true.toInt())
    }

    @Test
    fun networkChecksRejectReservedNetworkAndBroadcastAddresses() {
        // Loopback, multicast, a leading 0 octet and a three-octet string are all rejected.
        assertEquals(listOf(true, false, false, false, false),
            listOf("192.168.1.10", "127.0.0.1", "224.0.0.1", "0.1.2.3", "192.168.1").map { NetworkUtil.checkIpAddress(it) })
        // With a /24 mask, host part 0 (the network) and host part 255 (broadcast) are rejected.
        assertEquals(listOf(true, false, false), listOf(10, 0, 255).map { NetworkUtil.checkIpAddress("192.168.1.$it", "255.255.255.0") })
        assertTrue(NetworkUtil.checkIpAddress("192.168.1.0", "255.255.1.0"))
        // A string that is not a mask gives a prefix length of 0.
        assertEquals(listOf(24, 0), listOf("255.255.255.0", "1.2.3.4").map { NetworkUtil.getPrefixLength(it) })
        // A leading 0 octet, or an octet written with a leading zero, fails the gateway check.
        assertEquals(listOf(true, false, false), listOf("10.0.0.1", "0.1.1.1", "10.01.0.1").map { NetworkUtil.checkGateWay(it) })
        assertTrue(runBlocking { NetworkUtil.checkIpConflict("127.0.0.1") })
        // A target followed by extra words reports no conflict.
        assertFalse(NetworkUtil.checkIpConflictCurrentThread("127.0.0.1 -q"))
        ethernet()
        assertTrue(NetworkUtil.isNetworkEnabled())
        // Clearing the active network info makes the network count as unavailable, even though an
        // ethernet network was set up above.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(NetworkUtil.isNetworkAvailable())
        val f = File.createTempFile("lxi", ".xml")
        NetworkUtil.identification(f.path, "M1", "S1", "1.0", "127.0.0.1", "h", "255.0.0.0", "00:11", "0.0.0.0", true, false)
        // The second write replaces the file rather than appending, so M1 is gone and only M2
        // remains.
        NetworkUtil.identification(f.path, "M2", "S1", "1.0", "127.0.0.1", "h", "255.0.0.0", "00:11", "0.0.0.0", true, false)
        val xml = f.readText()
        assertTrue(xml.contains("<Model>M2</Model>") && !xml.contains("M1") && xml.contains("TCPIP0::127.0.0.1::INSTR"))
        f.delete()
    }

    @Test
    fun filesCopyAsTreesNeverIntoThemselvesAndMove() {
        val root = Files.createTempDirectory("fu").toFile()
        val src = File(root, "s").apply { File(this, "d").mkdirs() }
        File(src, "a.txt").writeText("A")
        File(src, "d/b.txt").writeText("BB")
        assertTrue(FileUtil.copy(src.path, "$root/t"))
        assertEquals("BB", File(root, "t/d/b.txt").readText())
        // Copying a directory into its own subtree is refused.
        assertFalse(FileUtil.copyDir(src, File(src, "d/in")))
        assertFalse(FileUtil.copy("$root/none", "$root/n2"))
        // A failed copy from a missing source leaves no target behind.
        assertFalse(File(root, "none").exists())
        val list = mutableListOf<String?>()
        // The count of 3 covers both files and the d directory. The list holds only files, each as
        // base path, a bar, then the relative path.
        assertEquals(3L, FileUtil.listFiles(src, list))
        assertEquals(setOf("$src|a.txt", "$src|d/b.txt"), list.toSet())
        // Passing true moves the file and creates the missing m/n parents.
        FileUtil.copyOrMove(File(src, "a.txt"), File(root, "m/n/a.txt"), true)
        assertEquals(false to "A", File(src, "a.txt").exists() to File(root, "m/n/a.txt").readText())
        root.deleteRecursively()
    }

    @Test
    fun upgradeIsOfferedOnlyForAnInstalledOlderApp() {
        // Port 0 binds a free ephemeral port, which is read back below to build the firmware URL.
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        srv.createContext("/") { ex ->
            val apk = """{"version_code":%d,"version_name":"2","comment_cn":"c","comment_en":"e"}"""
            // The firmware lists one package that is not installed, with version code 9, and this
            // app, with version code 1.
            val body = """{"series":"S","url":"u","filesize":9,"list":{"not.installed":${apk.format(9)},"${app.packageName}":${apk.format(1)}}}"""
            // A response length of 0 makes the JDK server send the body chunked, so its size does
            // not need to be known up front.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        srv.start()
        UpgradeUtil.firmwareUrl = "http://127.0.0.1:${srv.address.port}/firmware.json"
        val fw = runBlocking { UpgradeUtil.checkUpgrade("S") }!!
        assertEquals("S" to 2, fw.sn to fw.list.size)
        val same = fw.copy(list = mapOf(app.packageName to fw.list.getValue(app.packageName).copy(versionCode = 0)))
        // With this app's entry set to version code 0, no upgrade is reported.
        assertFalse(runBlocking { UpgradeUtil.checkUpgrade(same) })
        srv.stop(0)
        // Once the server is stopped, the check returns null instead of throwing.
        assertNull(runBlocking { UpgradeUtil.checkUpgrade("S") })
    }

    @Test
    fun systemHelpersSetBarsAndSignalMessages() {
        val v = View(app)
        SystemUIUtil.hideSystemUI(v)
        // Only these two bits are checked, because hideSystemUI may set further flags.
        assertEquals(SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_IMMERSIVE_STICKY, v.systemUiVisibility and (SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
        SystemUIUtil.showSystemUI(v)
        // After showSystemUI, exactly the three layout flags remain and every hiding flag is
        // cleared.
        assertEquals(SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, v.systemUiVisibility)
        var changes = 0
        SystemMessageHelper.flag.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) { changes++ }
        })
        assertNull(SystemMessageHelper.newestMessage())
        SystemMessageHelper.addSystemMessage(7, "Over temperature")
        // Adding one message fires exactly one change on the flag observable.
        assertEquals("Over temperature" to 1, SystemMessageHelper.newestMessage() to changes)
        // No assertion follows, so this step only checks that changing the locale completes.
        SysLanguageUtil.change(Locale.FRENCH)
    }

    @Test
    fun appViewModelsAreSharedAppWide() {
        @Suppress("DEPRECATION")
        val vm = ViewModelUtil.getAppViewModel(VM::class.java)
        // The view model is keyed by class, so the instance is the same whichever factory is
        // passed.
        assertSame(vm, ViewModelUtil.getAppViewModel(VM::class.java, ViewModelProvider.NewInstanceFactory()))
        assertSame(app, ViewModelUtil.getAppLifecycleOwner())
    }

    @Test
    fun webControlManagerRelaysTapsToTheRegisteredCallback() {
        val cb = Taps()
        WebControlManager.callback = cb
        WebControlManager.bindService(app)
        idle()
        // tap is not one of the relayed kinds, so it produces no record.
        listOf("down", "move", "tap", "up").forEach { WebControlManager.onEvent(it, 1, 2, 3f, 4f) }
        WebControlManager.unregisterCallback(cb)
        // After unregistering, this up event must not reach the queue.
        WebControlManager.onEvent("up", 1, 2, 5f, 6f)
        assertEquals(listOf("down 1 3.0 4.0", "move 1 3.0 4.0", "up 1 3.0 4.0"), cb.q.toList())
    }
}
