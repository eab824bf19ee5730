package com.galbero.webcontrol.util

/**
 * The JSON body of the file manager's answers.
 */
data class CommonResponseBody(val retCode: Int, val message: String, val data: Any)
