/*
 * Test helpers that reach the running web-control service over raw sockets, over HTTP on port 8080
 * and over WebSockets, then poll for what it produces. waitFor does all the waiting: Tail.has and
 * Ws.next retry a probe that returns null until it gives a value or the time runs out. call sends
 * a POST when a body is given, otherwise a GET, and can add an Authorization header. get returns
 * the status and body text as a pair.
 */
package com.galbero.webcontrol

import com.galbero.idle
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.junit.Assert.assertTrue
import java.io.File
import java.net.Socket
import java.net.URI
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Idles the main looper until [f] gives a value, at most [ms] milliseconds. */
fun <T> waitFor(ms: Long = 20000, f: () -> T?): T? {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        f()?.let { return it }
        idle(10)
        Thread.sleep(10)
    }
    // One last probe after the deadline, so a value that appears during the final sleep is still
    // returned; otherwise null.
    return f()
}

fun open(port: Int) = runCatching { Socket("127.0.0.1", port).close() }.isSuccess
val PORTS = listOf(8080, 9001, 9002, 9003, 9004)

/** The SCPI stand-in's answers to the queries [qs], asked directly. */
fun scpi(vararg qs: String): List<String> = Socket("127.0.0.1", 5025).use {
    // All queries go out as one line joined by semicolons, and the single reply line is split back
    // on semicolons.
    it.getOutputStream().write((qs.joinToString(";") + "\n").toByteArray())
    it.getInputStream().bufferedReader().readLine().split(';')
}

val client = OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build()
fun call(path: String, body: RequestBody? = null, auth: String? = null) = client.newCall(
    Request.Builder().url("http://127.0.0.1:8080$path")
        .apply { body?.let { post(it) }; auth?.let { header("Authorization", it) } }.build()
).execute()
fun get(path: String, body: RequestBody? = null, auth: String? = null) =
    call(path, body, auth).use { it.code to it.body!!.string() }
/**
 * Arguments pair up as name, value, name, value.
 */
fun form(vararg kv: String) = FormBody.Builder().apply { for (i in kv.indices step 2) add(kv[i], kv[i + 1]) }.build()

/**
 * Matches the start of the PNG signature: byte 0x89 followed by the letters "PNG".
 */
fun png(b: Any?) = b is ByteArray && b.size > 8 && b[0] == 0x89.toByte() && String(b, 1, 3) == "PNG"

/** Text appended to a log file after this was made; a log not yet made counts as empty. */
class Tail(path: String) {
    private val f = File(path)
    /**
     * The length is taken at construction, and a missing file gives 0, so has searches only bytes
     * written later.
     */
    private val n = f.length().toInt()
    fun has(s: String) = waitFor(10000) { (if (f.exists()) f.readBytes() else ByteArray(0)).let { String(it, n, it.size - n) }.takeIf { s in it } } != null
}

class Taps : IWebControlCallback.Stub() {
    val q = LinkedBlockingQueue<String>()
    /**
     * Records the gap e minus d; d=100, e=150 queues "down 50 x y".
     */
    private fun add(t: String, d: Long, e: Long, x: Float, y: Float) = q.add("$t ${e - d} $x $y")
    override fun onTapDown(d: Long, e: Long, x: Float, y: Float) { add("down", d, e, x, y) }
    override fun onTapMove(d: Long, e: Long, x: Float, y: Float) { add("move", d, e, x, y) }
    override fun onTapUp(d: Long, e: Long, x: Float, y: Float) { add("up", d, e, x, y) }
}

class Ws(port: Int) : WebSocketClient(URI("ws://127.0.0.1:$port")) {
    val got = LinkedBlockingQueue<Any>()
    override fun onOpen(h: ServerHandshake?) {}
    override fun onMessage(m: String) { got.add(m) }
    override fun onMessage(b: ByteBuffer) { got.add(ByteArray(b.remaining()).also { b.get(it) }) }
    override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    override fun onError(e: Exception?) {}
    /**
     * Waits up to 20 s for the next text or binary frame; null if none arrives.
     */
    fun next() = waitFor { got.poll() }
}

fun ws(port: Int, f: (Ws) -> Unit) = Ws(port).run {
    assertTrue(connectBlocking(10, TimeUnit.SECONDS))
    try { f(this) } finally { closeBlocking() }
}
