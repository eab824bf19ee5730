package com.galbero.webcontrol

/**
 * Never instantiated. Every value is a const val, so it is inlined at each use site, and users
 * must be recompiled after a change.
 */
class Constants {
    companion object {
        /**
         * hardcoded constants for web socket communication
         */
        /** web socket screen port*/
        const val WEB_SOCKET_SCREEN_PORT = 9001
        /** web socket control port*/
        const val WEB_SOCKET_CONTROL_PORT = 9002
        /** web socket print port*/
        const val WEB_SOCKET_PRINT_PORT = 9003
        /** web socket command port*/
        const val WEB_SOCKET_COMMAND_PORT = 9004
        /** scpi socket port*/
        const val SCPI_SOCKET_PORT = 5025

        const val CONTROL_HOME = "home"
        const val CONTROL_BACK = "back"
        const val CONTROL_MENU = "menu"
        /**
         * These key event names match the browser DOM mouse handler names.
         */
        const val CONTROL_KEY_DOWN = "onmousedown"
        const val CONTROL_KEY_MOVE = "onmousemove"
        const val CONTROL_KEY_UP = "onmouseup"
        const val CONTROL_TOGGLE_DISPLAY = "toggleDisplay"

        const val RECORD_SCREEN_START = "record_screen_start"
        const val RECORD_SCREEN_STOP = "record_screen_stop"
        const val TAKE_SCREENSHOT = "take_screenshot"

        const val SCREEN_WIDTH = "screen_width"
        const val SCREEN_HEIGHT = "screen_height"

        /**
         * event parameters
         */
        const val EVENT_PARAM_TYPE = "type"
        const val EVENT_PARAM_DOWN_DELTA = "downDelta"
        /**
         * These match the DOM MouseEvent property names clientX and clientY.
         */
        const val EVENT_PARAM_CLIENTX = "clientX"
        const val EVENT_PARAM_CLIENTY = "clientY"
    }
}
