/*
 * Decides whether an over-the-air update is due by fetching a firmware description and comparing
 * each listed package's version code against the installed app. The serial-number overload
 * downloads on the IO dispatcher through DownloadUtil, then passes the result to the Firmware
 * overload. It returns the firmware only when that overload reports an outdated package.
 */
package com.galbero.util

import com.blankj.utilcode.util.AppUtils
import com.galbero.data.ApkInfo
import com.galbero.data.Firmware
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object UpgradeUtil {
    /**
     * Where checkUpgrade reads firmware.json.
     */
    var firmwareUrl = "http://172.16.3.138:8000/firmware.json"

    suspend fun checkUpgrade(sn: String): Firmware<ApkInfo>? {
        LogUtil.d("sn: $sn")
        return withContext(Dispatchers.IO) {
            DownloadUtil.getFirmware(firmwareUrl)?.let {
                // Yields null both when the download gives null and when no listed package needs
                // an update.
                return@withContext if (checkUpgrade(it)) {
                    it
                } else {
                    null
                }
            }
        }
    }

    /**
     * 检查是否需要执行OTA
     */
    suspend fun checkUpgrade(firmware: Firmware<ApkInfo>?): Boolean {
        return withContext(Dispatchers.IO) {
            if (firmware == null) return@withContext false
            for (pkg in firmware.list) {
                // Packages missing from the device never trigger an update, so a list holding only
                // uninstalled packages returns false.
                if (!AppUtils.isAppInstalled(pkg.key)) {
                    continue
                }
                val appVersionCode = AppUtils.getAppVersionCode(pkg.key)
                LogUtil.d("appVersionCode: $appVersionCode, newVersionCode: ${pkg.value.versionCode}")
                // Only a strictly higher listed version counts: installed 12 against listed 12 is
                // not an upgrade.
                if (appVersionCode < pkg.value.versionCode) {
                    LogUtil.d("getNewVersionCode, pkg: ${pkg.key}")
                    return@withContext true
                }
            }
            return@withContext false
        }

    }

    suspend fun get(value: Boolean) = withContext(Dispatchers.IO) { value }
}
