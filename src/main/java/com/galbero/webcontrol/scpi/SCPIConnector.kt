/*
 * Keeps one shared TCP connection to the SCPI server on the local host and sends
 * newline-terminated commands over it. sendMessage2SCPIServer reuses an open socket; otherwise it
 * connects asynchronously, adopts the new socket, installs the data callback and then sends.
 * Replies are not paired with requests: every incoming chunk goes to all registered ResultCallback
 * listeners as UTF-8 text plus a hex string. Callers must register a listener before sending to
 * see any reply.
 */
package com.galbero.webcontrol.scpi

import com.koushikdutta.async.AsyncServer
import com.koushikdutta.async.AsyncSocket
import com.koushikdutta.async.ByteBufferList
import com.koushikdutta.async.Util
import com.koushikdutta.async.callback.CompletedCallback
import com.koushikdutta.async.callback.DataCallback
import com.galbero.util.LogUtil
import com.galbero.webcontrol.Constants
import java.net.InetSocketAddress

object SCPIConnector {
    /**
     * Stays null until the first successful connect, and is replaced only when no open socket
     * exists.
     */
    private var socketClient:AsyncSocket? = null
    private val scpiServerAddress = InetSocketAddress("127.0.0.1", Constants.SCPI_SOCKET_PORT)

    /**
     * Every listener in this list receives every chunk, in the order the listeners were added.
     */
    private val resultCallbacks = ArrayList<ResultCallback>()

    /**
     * Duplicates are allowed, so a callback added twice is called twice per chunk;
     * hasResultCallback lets callers check first.
     */
    fun addResultCallback(callback:ResultCallback){
        resultCallbacks.add(callback)
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    fun removeResultCallback(callback: ResultCallback){
        resultCallbacks.remove(callback)
    }

    fun hasResultCallback(callback: ResultCallback):Boolean{
        return resultCallbacks.contains(callback)
    }

    /**
     * A connect failure is passed to the callback as its error. On success the callback reports
     * the completion of the write.
     */
    public fun sendMessage2SCPIServer(message:String, callback: CompletedCallback?){
        if (socketClient?.isOpen == true){
            sendMessage(message,callback)
            return
        }
        AsyncServer.getDefault().connectSocket(scpiServerAddress) {
                error, socket ->
                    LogUtil.TimberWrapper.w(error)
                    // The caller learns that the instrument could not be reached.
                    if (error != null) {
                        callback?.onCompleted(error)
                        return@connectSocket
                    }
                    // A connection opened meanwhile by another send is kept, and this one closed.
                    if (socketClient?.isOpen == true) {
                        socket.close()
                        sendMessage(message, callback)
                        return@connectSocket
                    }
                    socketClient = socket
                    // The data callback is installed once per adopted socket, and each delivery
                    // can be any part of a reply.
                    socket?.dataCallback = DataCallback{ emitter, bb ->
                                LogUtil.TimberWrapper.d("emitter: $emitter")
                           // A null buffer becomes an empty array, so listeners are still called,
                           // with "" for both text and hex.
                           val bytes = bb?.allByteArray ?: ByteArray(0)
                           val str = String(bytes, Charsets.UTF_8)
                        val hexData = bytesToHexString(bytes)

                        for (resultCallback in resultCallbacks){
                            resultCallback.onResultAvailable(str,hexData)
                        }
                    }
                    sendMessage(message, callback)
        }
    }

    /**
     * Appends END_SYMBOL to every message. If no socket is open, nothing is written and the
     * callback is never invoked.
     */
    fun sendMessage(message:String, callback: CompletedCallback?){
        if (socketClient?.isOpen == true){
            Util.writeAll(socketClient,(message + SCPIConstants.END_SYMBOL).toByteArray(),callback)
        }
    }

    /**
     * Kotlin's toByteArray uses UTF-8 here; for example, "A" gives "41".
     */
    fun getHexString(string: String):String{
        return bytesToHexString(string.toByteArray())
    }

    fun getHexString(byteBufferList: ByteBufferList?):String{
        byteBufferList ?: return ""
        return bytesToHexString(byteBufferList.allByteArray)
    }

    /**
     * Writes two lowercase hex digits per byte. The "and 0xff" turns the byte -1 into "ff" instead
     * of a sign-extended value, and padding turns 0x0A into "0a", so the bytes 0x0A 0xFF give
     * "0aff".
     */
    fun bytesToHexString(bytes: ByteArray?): String {
        if (bytes == null) {
            return ""
        }

        val stringBuilder = StringBuilder()
        for (b in bytes) {
            val hex = Integer.toHexString(b.toInt() and 0xff)
            if (hex.length == 1) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hex)
        }
        return stringBuilder.toString()
    }


    /**
     * Listener for raw socket data. It receives each chunk both as decoded text and as hex.
     */
    interface ResultCallback{
        fun onResultAvailable(strData:String,hexData:String)

    }


}
