/*
 * Forwards requests for application-scoped ViewModels to the CoreApplication singleton, so other
 * modules can cache data in ViewModels that outlive any single screen.
 */
package com.galbero.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.Utils
import com.galbero.CoreApplication

object ViewModelUtil {

    /**
     * 这个ViewModel只能使用与CoreApplication，提供给其他模块需要使用ViewModel用于缓存数据的功能
     */
    @Deprecated(
        "This method is deprecated! Please use another one.",
        ReplaceWith("CoreApplication.instance.getAppViewModel(modelClass, factory)", "com.galbero.CoreApplication")
    )
    fun <T : ViewModel> getAppViewModel(modelClass: Class<T>): T {
        return CoreApplication.instance.getAppViewModel(modelClass)
    }

    fun <T : ViewModel> getAppViewModel(modelClass: Class<T>, factory: ViewModelProvider.Factory): T {
        return CoreApplication.instance.getAppViewModel(modelClass, factory)
    }


    /**
     * Returns null instead of throwing when the application registered with Utils is not a
     * CoreApplication.
     */
    fun getAppLifecycleOwner(): CoreApplication? {
        return Utils.getApp() as? CoreApplication
    }
}
