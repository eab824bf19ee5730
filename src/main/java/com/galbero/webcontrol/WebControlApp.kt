/*
 * Hilt application that, on creation, initialises AuthenticationUtil, registers the display
 * listener and binds the web control service, in that order, and returns itself as the
 * CoreApplication instance.
 */
package com.galbero.webcontrol

import com.galbero.CoreApplication
import com.galbero.util.DisplayUtil
import com.galbero.util.WebControlManager
import com.galbero.webcontrol.http.AuthenticationUtil
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(CoreApplication::class)
class WebControlApp : Hilt_WebControlApp()  {

    override fun getInstance(): CoreApplication {
        return this
    }

    override fun onCreate() {
        super.onCreate()

        AuthenticationUtil.init()

        DisplayUtil.registerDisplayListener()
        WebControlManager.bindService(this)
    }
}
