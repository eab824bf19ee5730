package com.galbero

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import timber.log.Timber

/**
 * Base application of the programs that use this library. It keeps the running instance and one
 * ViewModelStore for the whole application, so each app-wide ViewModel class exists once.
 */
abstract class CoreApplication : Application(), ViewModelStoreOwner {
    override val viewModelStore = ViewModelStore()

    abstract fun getInstance(): CoreApplication

    override fun onCreate() {
        super.onCreate()
        instance = getInstance()
        if (Timber.treeCount == 0) {
            Timber.plant(Timber.DebugTree())
        }
    }

    fun <T : ViewModel> getAppViewModel(modelClass: Class<T>): T =
        ViewModelProvider(this)[modelClass]

    fun <T : ViewModel> getAppViewModel(modelClass: Class<T>, factory: ViewModelProvider.Factory): T =
        ViewModelProvider(this, factory)[modelClass]

    companion object {
        lateinit var instance: CoreApplication
    }
}
