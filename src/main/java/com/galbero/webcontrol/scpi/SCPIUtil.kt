/*
 * Queries and sets an SCPI command server on the loopback address at port 5025, opening a new TCP
 * socket for each public call and closing it before returning. The read methods send queries
 * through getInfo, read one reply line per query, and join the replies with '$' into one string
 * whose fields callers must read by position. networkConfig turns a posted HTTP form into a series
 * of set commands and ends with an apply command, while beep sends a single command without
 * reading anything. Every call writes newline-terminated commands and uses a one-second read
 * timeout. Errors are printed, and the output gathered up to that point is returned.
 */
package com.galbero.webcontrol.scpi

import com.koushikdutta.async.http.Multimap
import com.koushikdutta.async.http.body.AsyncHttpRequestBody
import com.koushikdutta.async.http.server.AsyncHttpServerRequest
import com.galbero.util.LogUtil
import com.galbero.util.NetworkUtil
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.Socket
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Locale

object SCPIUtil {

    private const val SCPI_LOCALHOST = "127.0.0.1"
    /**
     * No socket is kept between calls, so every query pays for its own connect.
     */
    private const val SCPI_LISTEN_PORT = 5025

    /**
     * Builds identity fields from the IDN reply with commas turned into '$', then appends MAC, IP,
     * USB resource, host name and description, each after a '$'. If the socket cannot be opened,
     * the result is empty; if a later step fails, only the fields gathered so far are returned.
     */
    fun welcomeInfo(): String {
        val sb = StringBuilder()
        var sk: Socket? = null
        try {
            sk = Socket(SCPI_LOCALHOST, SCPI_LISTEN_PORT)
            sk.reuseAddress = true
            // A missing reply makes readLine throw a SocketTimeoutException after 1000 ms, which
            // getInfo turns into "unknown", so a silent server costs at most one second per query.
            sk.soTimeout = 1000
            val iStream = sk.getInputStream()
            val oStream = sk.getOutputStream()
            val bw = BufferedWriter(OutputStreamWriter(oStream))
            val br = BufferedReader(InputStreamReader(iStream))

            var info = getInfo(SCPIConstants.IDN, bw, br)
            // Three '$' keep the later fields at the same positions as a four-part identity reply
            // would. For example, "M,X1,42,1.0" becomes "M$X1$42$1.0".
            if ("unknown" == info) {
                sb.append('$').append('$').append('$') //manufacturer model serial firmware
            } else {
                info = info.replace(',', '$')
                sb.append(info)
            }
            // For example, "aa-bb-cc" becomes "AA:BB:CC". Locale.ROOT keeps the case mapping
            // independent of the device language.
            var info2 = getInfo(SCPIConstants.LAN_MAC, bw, br).replace('-', ':').uppercase(Locale.ROOT)
            sb.append('$').append(info2) //mac address
            info2 = getInfo(SCPIConstants.LAN_IPADdress, bw, br)
            sb.append('$').append(info2) //ip address
            info2 = getInfo(SCPIConstants.LAN_VISA_USB, bw, br).uppercase(Locale.getDefault())
            // Uppercasing also raised the hex prefix, so it is put back in lower case;
            // "USB0::0XAB::" becomes "USB0::0xAB::".
            info2 = info2.replace("::0X", "::0x")
            sb.append('$').append(info2) //usb info
            info2 = getInfo(SCPIConstants.LAN_HOST_NAME, bw, br)
            sb.append('$').append(info2) //host name
            info2 = getInfo(SCPIConstants.LAN_DESCription, bw, br)
            sb.append('$').append(info2) //description

            sk.close()
            br.close()
            bw.close()
        } catch (io : IOException) {
            io.printStackTrace()
        } finally {
            // Closes the socket even when an exception skipped the close above; closing an already
            // closed socket does nothing.
            sk?.close()
        }

        return sb.toString()
    }

    /**
     * Returns twelve '$'-separated fields: IP, netmask, gateway, DNS, mode name, LAN state, mode
     * code, mDNS, host name, DNS again, description and domain suffix. A failure part way through
     * leaves a shorter string.
     */
    fun networkInfo(): String {
        val sb = StringBuilder()
        var sk: Socket? = null
        try {
            sk = Socket(SCPI_LOCALHOST, SCPI_LISTEN_PORT)
            sk.reuseAddress = true
            sk.soTimeout = 1000
            val iStream = sk.getInputStream()
            val oStream = sk.getOutputStream()
            val bw = BufferedWriter(OutputStreamWriter(oStream))
            val br = BufferedReader(InputStreamReader(iStream))

            var info = getInfo(SCPIConstants.LAN_IPADdress, bw, br)
            sb.append(info) //IP

            info = getInfo(SCPIConstants.LAN_SMASk, bw, br)
            sb.append('$').append(info) //NetMask

            info = getInfo(SCPIConstants.LAN_GATeway, bw, br)
            sb.append('$').append(if ("unknown" == info) "0.0.0.0" else info) //gw

            info = getInfo(SCPIConstants.LAN_DNS, bw, br)
            sb.append('$').append(info) //dns

            val strDHCPState = getInfo(SCPIConstants.LAN_DHCP, bw, br)
            val strAutoIPState = getInfo(SCPIConstants.LAN_AUToip, bw, br)
            val strManualState = getInfo(SCPIConstants.LAN_MANual, bw, br)
            // Only an exact "1" counts as enabled; any other reply, including "unknown", counts as
            // off.
            val isDHCP = "1" == strDHCPState
            val isAuto = "1" == strAutoIPState
            val isManual = "1" == strManualState
            // The name gives only the highest-priority mode, while the code below keeps all of
            // them. For example, DHCP and AutoIP both on give "DHCP" and code 3.
            val ipMode = getIpModeString(isDHCP, isAuto, isManual)
            sb.append('$').append(ipMode) //IP Mode

            // The LAN state comes from the local device through NetworkUtil, not from the SCPI
            // server.
            val lanState = if (NetworkUtil.isNetworkEnabled()) "CONNECTED" else "DISCONNECTED"
            sb.append('$').append(lanState) //LAN State

            val ipConfig = getIpModeCode(isDHCP, isAuto, isManual)
            sb.append('$').append(ipConfig) //IP Config

            info = getInfo(SCPIConstants.LAN_MDNS, bw, br)
            sb.append('$').append(info) //LXI MDNS

            info = getInfo(SCPIConstants.LAN_HOST_NAME, bw, br)
            sb.append('$').append(info) //host name

            // DNS is queried a second time so that field ten is filled as well as field four,
            // which keeps the later positions fixed.
            info = getInfo(SCPIConstants.LAN_DNS, bw, br)
            sb.append('$').append(info) //dns

            info = getInfo(SCPIConstants.LAN_DESCription, bw, br)
            sb.append('$').append(info) //description

            info = getInfo(SCPIConstants.LAN_DOMain, bw, br)
            sb.append('$').append(info) //domain name suffix

            sk.close()
            br.close()
            bw.close()
        } catch (se: SocketException) {
            se.printStackTrace()
        } catch (ue: UnknownHostException) {
            ue.printStackTrace()
        } catch (io: IOException) {
            io.printStackTrace()
        } finally {
            sk?.close()
        }

        return sb.toString()
    }

    /**
     * Only POST requests change anything. Fields missing from the form come back as null and leave
     * those settings untouched. Returns false when the settings could not be sent to the instrument.
     */
    fun networkConfig(request: AsyncHttpServerRequest): Boolean {
        if("POST" == request.method) {
            @Suppress("UNCHECKED_CAST")
            val postBody = request.getBody<AsyncHttpRequestBody<Multimap>>().get()
            LogUtil.TimberWrapper.d("postBody: %s",postBody.toString())
            var sk: Socket? = null
            try {
                sk = Socket(SCPI_LOCALHOST, SCPI_LISTEN_PORT)
                sk.reuseAddress = true
                sk.soTimeout = 1000
                val iStream = sk.getInputStream()
                val oStream = sk.getOutputStream()
                val bw = BufferedWriter(OutputStreamWriter(oStream))
                val br = BufferedReader(InputStreamReader(iStream))

                // Only the exact value "ON" enables a mode; a missing field reads as null and
                // counts as off.
                val isDHCP = "ON" == postBody.getString("DHCP_enable")
                val isAuto = "ON" == postBody.getString("AUTOIP_enable")
                val isManual = "ON" == postBody.getString("Manual_IP")
                val ipModeCode = getIpModeCode(isDHCP, isAuto, isManual)

                //setup IP mode
                if(isDHCP) {
                    // The enabled mode is always sent first, before the others are switched off,
                    // with DHCP taking precedence over AutoIP, and AutoIP over manual.
                    setInfo(SCPIConstants.LAN_DHCP, "ON", bw)
                    setInfo(SCPIConstants.LAN_AUToip, if (isAuto) "ON" else "OFF", bw)
                    setInfo(SCPIConstants.LAN_MANual, if (isManual) "ON" else "OFF", bw)
                } else {
                    // For example, DHCP off with AutoIP and manual on sends AUTOIP ON, DHCP OFF,
                    // MANUAL ON, in that order.
                    if(isAuto) {
                        setInfo(SCPIConstants.LAN_AUToip, "ON", bw)
                        setInfo(SCPIConstants.LAN_DHCP,"OFF", bw)
                        setInfo(SCPIConstants.LAN_MANual, if (isManual) "ON" else "OFF", bw)
                    } else {
                        // When neither DHCP nor AutoIP is chosen, manual is sent as posted, so all
                        // three modes can end up off.
                        setInfo(SCPIConstants.LAN_MANual, if (isManual) "ON" else "OFF", bw)
                        setInfo(SCPIConstants.LAN_DHCP,"OFF", bw)
                        setInfo(SCPIConstants.LAN_AUToip, "OFF", bw)
                    }
                }

                //setup LXI MDNS
                val isMDNS = postBody.getString("LXI_MDNS")
                // mDNS expects "true" rather than "ON". Unlike host name, a missing field here
                // switches mDNS off.
                if (isMDNS!=null && isMDNS == "true") {
                    setInfo(SCPIConstants.LAN_MDNS, "ON", bw)
                } else {
                    setInfo(SCPIConstants.LAN_MDNS, "OFF", bw)
                }

                //setup static ip address
                if (ipModeCode == 4) {
                    // Static addresses are sent only when the code is exactly 4, which means
                    // manual alone; manual together with DHCP gives 5 and skips these fields. All
                    // four fields must be present, otherwise none of them is sent.
                    val ipaddr = postBody.getString("ipaddr")
                    val netmask = postBody.getString("netmask")
                    val gateway = postBody.getString("gateway")
                    val dns = postBody.getString("dns")
                    if(ipaddr!=null && netmask!=null && gateway!=null && dns!=null) {
                        setInfo(SCPIConstants.LAN_IPADdress, ipaddr, bw)
                        setInfo(SCPIConstants.LAN_SMASk, netmask, bw)
                        setInfo(SCPIConstants.LAN_GATeway, gateway, bw)
                        setInfo(SCPIConstants.LAN_DNS, dns, bw)
                    }
                }

                //setup host name
                val hostName = postBody.getString("HostName")
                if(hostName != null) {
                    setInfo(SCPIConstants.LAN_HOST_NAME, hostName, bw)
                }

                //setup description
                val description = postBody.getString("Description")
                if(description!=null) {
                    setInfo(SCPIConstants.LAN_DESCription, description, bw)
                }

                //apply
                setInfo(SCPIConstants.LAN_APPLy, bw)

                // True means every command was written and the apply command was flushed. No reply
                // is read, so the code does not check whether the instrument accepted them.
                sk.close()
                br.close()
                bw.close()
                return true
            } catch (se: SocketException) {
                se.printStackTrace()
            } catch (ue: UnknownHostException) {
                ue.printStackTrace()
            } catch (io: IOException) {
                io.printStackTrace()
            } finally {
                sk?.close()
            }
        }
        // Reached for non-POST requests and after any caught exception. Commands already written
        // before a failure stay in effect.
        return false
    }

    /**
     * A type of 0 gives the normal beep and any other value the warning beep. The result is always
     * empty, and a failure is only printed.
     */
    fun beep(type: Int = 0): String {
        var sk: Socket? = null
        try {
            sk = Socket(SCPI_LOCALHOST, SCPI_LISTEN_PORT)
            sk.reuseAddress = true
            sk.soTimeout = 1000
            val oStream = sk.getOutputStream()
            val bw = BufferedWriter(OutputStreamWriter(oStream))

            val beepCmd = if(type == 0)
                SCPIConstants.BEEP_NORMAL
            else
                SCPIConstants.BEEP_WARNING

            setInfo(beepCmd, bw)
            sk.close()
            bw.close()
        } catch (io : IOException) {
            io.printStackTrace()
        } finally {
            sk?.close()
        }
        return ""
    }

    /**
     * Appends "?" to form the query, flushes, and reads one line. A read error, end of stream or
     * null reader gives "unknown", while write errors reach the caller. Replies are matched to
     * queries only by order.
     */
    @Throws(IOException::class)
    fun getInfo(command: String, bw: BufferedWriter?,
                        br: BufferedReader?): String {
        var res: String?
        bw?.write("$command?\n")
        bw?.flush()
        try {
            res = br?.readLine()
        } catch (io: IOException) {
            io.printStackTrace()
            res = "unknown"
        }

        return res?:"unknown"
    }

    @Throws(IOException::class)
    @Suppress("unused")
    fun getInfoWithoutQuestionMark(command: String, bw: BufferedWriter?,
                        br: BufferedReader?): String {
        var res: String?
        bw?.write("$command\n")
        bw?.flush()
        try {
            res = br?.readLine()
        } catch (io : IOException) {
            io.printStackTrace()
            res = "unknown"
        }

        return res?:"unknown"
    }

    @Throws(IOException::class)
    fun setInfo(command: String, value: Int, bw: BufferedWriter?) {
        bw?.write("$command $value\n")
        bw?.flush()
    }

    @Throws(IOException::class)
    fun setInfo(command: String, value: Boolean, bw: BufferedWriter?) {
        bw?.write("$command $value\n")
        bw?.flush()
    }

    @Throws(IOException::class)
    fun setInfo(command: String, value: String, bw: BufferedWriter?) {
        bw?.write("$command ${commandValue(value)}\n")
        bw?.flush()
    }

    /**
     * Drops ';' and control characters, including CR and LF, so a value cannot end the line or
     * start a second command; for example, "lab;*RST" becomes "lab*RST".
     */
    private fun commandValue(value: String): String =
        value.filterNot { it == ';' || it.isISOControl() }

    @Throws(IOException::class)
    @Suppress("SameParameterValue")
    fun setInfo(command: String, bw: BufferedWriter?) {
        bw?.write(command + "\n")
        bw?.flush()
    }

    // bit flags: DHCP = 1, AutoIP = 2, manual = 4
    fun getIpModeCode(dhcpEnable: Boolean, autoIpEnable: Boolean,
                      manualEnable: Boolean): Int {
        // Each combination gives its own value from 0 to 7; for example, DHCP with manual gives 1
        // + 4 = 5.
        var ipConfig = 0

        if(dhcpEnable) {
            ipConfig += 1
        }

        if(autoIpEnable) {
            ipConfig += 2
        }

        if(manualEnable) {
            ipConfig += 4
        }

        return ipConfig
    }

    fun getIpModeString(dhcp: Boolean, autoip: Boolean, manual: Boolean):
            String {
        // If no mode is on, this returns "unknown", which matches code 0 from getIpModeCode.
        return if (dhcp) "DHCP"
        else if (autoip) "AUTO"
        else if (manual) "STATIC"
        else "unknown"
    }
}
