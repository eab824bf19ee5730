/*
 * Holds one queued toast, with id as ToastUtil's dedup key.
 */
package com.galbero.util

import android.view.View

data class ToastParam(val id:Int = -1,val view:View?,val text:CharSequence?,val duration:Int)
