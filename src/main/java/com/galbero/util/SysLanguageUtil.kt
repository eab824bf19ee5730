/*
 * Changes the system-wide locale by reaching the hidden activity manager through reflection,
 * reading its current Configuration, swapping in a single-locale list and saving it with
 * updatePersistentConfiguration. It then tells BackupManager that the settings provider data
 * changed. Any exception from lookup, invocation or cast is only logged as a warning, so the
 * caller gets no sign of failure.
 */
package com.galbero.util

import android.app.backup.BackupManager
import android.content.res.Configuration
import android.os.LocaleList

import java.util.Locale

/**
 * 修改系统语言工具类
 */
class SysLanguageUtil {
    companion object {
        fun change(locale: Locale){
            val localeList = LocaleList(locale)
            try {
                val activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative")
                val getDefault = activityManagerNativeClass.getDeclaredMethod("getDefault")
                val activityManager = getDefault.invoke(activityManagerNativeClass)
                val activityManagerClass = Class.forName("android.app.IActivityManager")
                val getConfiguration = activityManagerClass.getDeclaredMethod("getConfiguration")
                val config = getConfiguration.invoke(activityManager) as Configuration
                config.setLocales(localeList)
                val updatePersistentConfig =
                    activityManagerClass.getDeclaredMethod(
                        "updatePersistentConfiguration",
                        Configuration::class.java
                    )
                updatePersistentConfig.invoke(activityManager, config)
                BackupManager.dataChanged("com.android.providers.settings") //更新设置数据
            } catch (e: Exception) {
                LogUtil.TimberWrapper.w(e)
            }
        }
    }
}
