package com.galbero.util

import android.view.View

/**
 * 系统UI工具类
 */
object SystemUIUtil {
    //隐藏系统UI
    fun hideSystemUI(decorView: View){
        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly, and they hide again without
        // these flags being reset.
        decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // Set the content to appear under the system bars so that the
                    // content doesn't resize when the system bars hide and show.
                    // Hide navigation bar and status bar,
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    //Hide the navigation and status bars until the user interacts with the screen
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }
    //显示系统UI
    fun showSystemUI( decorView: View){
        // The layout flags stay set, so content keeps its full-screen layout and does not resize
        // when the bars reappear.
        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }

}
