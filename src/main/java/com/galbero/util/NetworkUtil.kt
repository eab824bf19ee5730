/*
 * Provides IPv4 helpers for a device with an eth0 interface: reading the active address,
 * validating addresses, masks and gateways, probing for address conflicts, checking link state and
 * writing an identification file. Validation with a mask runs as a chain. checkSubnetMask accepts
 * the mask, getPrefixLength turns it into a prefix through address2Bits, and the private
 * checkIpAddress overload rejects host parts that are all zeros or all ones. The conflict probe
 * and the carrier check start external processes and block the calling thread.
 */
package com.galbero.util

import android.content.Context
import android.net.ConnectivityManager
import com.blankj.utilcode.util.ShellUtils
import com.galbero.CoreApplication
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object NetworkUtil {
    /**
     * The device's IPv4 address on its active network, or an empty string when there is none.
     */
    @JvmStatic
    fun getIpAddress(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Takes the first IPv4 entry among the active network's link addresses and skips IPv6
        // ones. No link properties or no IPv4 address gives an empty string.
        return connectivityManager.getLinkProperties(connectivityManager.activeNetwork)?.linkAddresses
            ?.map { it.address }?.firstOrNull { it is Inet4Address }?.hostAddress ?: ""
    }

    suspend fun checkIpConflict(ip: String): Boolean {
        return withContext(Dispatchers.IO) {
            checkIpConflictCurrentThread(ip)
        }
    }

    fun checkIpConflictCurrentThread(ip: String): Boolean {
        // Only a plain dotted IPv4 address may reach the root shell
        if (!Regex("^\\d{1,3}(\\.\\d{1,3}){3}$").matches(ip)) return false
        // -D runs arping in duplicate address detection, sending up to 3 probes (-c 3) and
        // stopping at the first reply (-f); execCmd runs it as root.
        val cmd = "/system/bin/arping -c 3 -f -D $ip"
        val result: ShellUtils.CommandResult = ShellUtils.execCmd(cmd, true)
        // Status 1 must come with a unicast reply in the output for a conflict to be reported.
        return if (result.result == 1) {
            result.successMsg?.contains("Unicast reply") == true
        } else {
            false
        }
    }

    fun getPrefixLength(mask: String): Int {
        if (checkSubnetMask(mask)) {
            for ((index, char) in address2Bits(mask).withIndex()) {
                if (char != '1') return index
            }
            return 32
        }
        return 0
    }

    fun address2Bits(input: String): CharArray {
        val builder = StringBuilder()
        input.split(".").forEach {
            builder.append(Integer.toBinaryString(it.toInt()).padStart(8, '0'))
        }
        return builder.toString().toCharArray()
    }

    fun checkIpAddress(ip: String?, subnet: String?): Boolean {
        return if (!checkSubnetMask(subnet)) checkIpAddress(ip) else subnet?.let { checkIpAddress(ip, getPrefixLength(it)) } ?: checkIpAddress(ip)
    }

    private fun checkIpAddress(ip: String?, mask: Int): Boolean {
        val check = checkIpAddress(ip)
        if (check && (mask > 0 || mask <= 32)) {
            val hostCount = 32 - mask
            var current: Int
            ip?.let { address2Bits(it) }?.let { bits ->
                // Host bits that are all equal to the last bit mean a network or broadcast address
                val base = bits[31]
                current = 0
                for (char in bits.reversed()) {
                    if (current == hostCount) {
                        return false
                    }

                    if (char != base) {
                        return check
                    }
                    current++
                }
            }
        } else {
            return check
        }
        return check
    }

    fun checkIpAddress(input: String?): Boolean {
        // The lookahead rejects a first octet of 127, 224 to 255, or one starting with 0. Each
        // octet must be 0 to 255 and may have leading zeros, and null is matched as empty and
        // fails.
        return Pattern.matches("^(?!127|0|(25[0-5])|(22[4-9])|(2[3-4][0-9]))((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$", input
                ?: "")
    }

    fun checkSubnetMask(input: String?): Boolean {
        return Pattern.matches(
            "^(255)\\.(0|128|192|224|240|248|252|254|255)\\.(0|128|192|224|240|248|252|254|255)\\.(0|128|192|224|240|248|252|254|255)",
            input ?: "")
    }

    fun checkGateWay(input: String?): Boolean {
        return Pattern.matches(
            "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$",
            input ?: "")
    }

    fun isNetworkEnabled(): Boolean {
        // Reports only the Ethernet network's connected state, whichever network is active.
        return (CoreApplication.instance.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getNetworkInfo(
            ConnectivityManager.TYPE_ETHERNET)!!.isConnected
    }

    fun isNetworkAvailable(): Boolean {
        // 得到连接管理器对象
        val connectivityManager: ConnectivityManager = CoreApplication.instance.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // True only when an active network of any type exists and is both connected and available.
        return activeNetworkInfo?.takeIf {
            it.isConnected
        }?.isAvailable == true
    }

    fun checkLan(): Boolean {
        var reader: BufferedReader? = null
        var process: Process? = null
        try {
            // The carrier file holds 1 when eth0 has a link and 0 when it has none. Other lines
            // are skipped, and no match or any error gives false; finally runs on the early
            // returns too.
            process = Runtime.getRuntime().exec("cat /sys/class/net/eth0/carrier")
            reader = BufferedReader(InputStreamReader(process.inputStream))
            var str = ""
            while (reader.readLine()?.also { str = it } != null) {
                if ("0" == str) {
                    return false
                } else if ("1" == str) {
                    return true
                }
            }
        } catch (e: Exception) {
            LogUtil.TimberWrapper.w(e)
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            process?.destroy()
        }
        return false
    }

    /**
     * Synchronized on NetworkUtil so two calls cannot write the file at the same time.
     */
    @Synchronized
    fun identification(filePath: String?, model: String, sn: String, fr: String, ip: String,
                       hostName: String, subMask: String, mac: String, gateway: String,
                       dhcpIp: Boolean, autoIp: Boolean) {
        // Builds an LXI identification document. ip fills the schema location, the identification
        // URL and the TCPIP0::ip::INSTR address string, and the other parameters are inserted as
        // given.
        val str ="""<?xml version="1.0" encoding="UTF-8"?>
        <LXIDevice xmlns="http://www.lxistandard.org/InstrumentIdentification/1.0"
        xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
        xsi:schemaLocation="http://www.lxistandard.org/InstrumentIdentification/1.0 http://$ip/lxi/identification/LXIIdentification.xsd">
        <Manufacturer>Acme Instruments</Manufacturer>
        <Model>$model</Model>
        <SerialNumber>$sn</SerialNumber>
        <FirmwareRevision>$fr</FirmwareRevision>
        <ManufacturerDescription>Acme</ManufacturerDescription>
        <HomepageURL>http://www.vendor.example</HomepageURL>
        <DriverURL>http://www.vendor.example</DriverURL>
        <UserDescription>RGLAN Identification Schema</UserDescription>
        <IdentificationURL>http://$ip/lxi/identification</IdentificationURL>
        <Interface xsi:type="NetworkInformation" InterfaceType="LXI" IPType="IPv4" InterfaceName="eth0">
        <InstrumentAddressString>TCPIP0::$ip::INSTR</InstrumentAddressString>
        <Hostname>$hostName</Hostname>
        <IPAddress>$ip</IPAddress>
        <SubnetMask>$subMask</SubnetMask>
        <MACAddress>$mac</MACAddress>
        <Gateway>$gateway</Gateway>
        <DHCPEnabled>$dhcpIp</DHCPEnabled>
        <AutoIPEnabled>$autoIp</AutoIPEnabled>
        </Interface>
        <Interface InterfaceType="Acme Custom Network Interface" InterfaceName="LAN">
        <InstrumentAddressString>$ip</InstrumentAddressString>
        </Interface>
        <IVISoftwareModuleName>RGLAN</IVISoftwareModuleName><Domain>1</Domain><LXIVersion>1.4</LXIVersion></LXIDevice>"""
        // filePath must not be null. If createNewFile returns false nothing is written, while an
        // IOException there is only logged and the write is still tried.
        val file = File(filePath!!)
        if (!file.exists()) {
            try {
                if (!file.createNewFile()) return
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        var fos: FileOutputStream? = null
        try {
            // FileOutputStream truncates the file, so each call replaces its whole content.
            fos = FileOutputStream(file)
            fos.write(str.toByteArray())
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
