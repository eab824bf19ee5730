/*
 * Shows toasts one at a time from two bounded queues, where the queue filled by immediately=true
 * is always drained first. show drops any queued toast with the same text hash, enqueues the new
 * one and starts a main-looper handler loop when one is not already going. Each handler pass takes
 * one entry, shows it with the shared gravity and text-size settings, and schedules the next pass
 * after the toast's duration. The loop stops when both queues are empty. isRunning is shared
 * between callers and the handler under the ToastUtil lock.
 */
package com.galbero.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.galbero.data.MessageQueue

object ToastUtil {
    /**** 距离居中位置的x,y偏移量  */
    private var mXOffset = 0
    private var mYOffset = 0

    /**** 显示位置  */
    private var mGravity = Gravity.CENTER

    /**** 文字大小  */
    private var mTextSize = 18

    /**
     * While false, show returns at once and nothing is queued.
     */
    var isOpenToast:Boolean = false
    private var toast :Toast? = null
    private var isRunning:Boolean = false
    private val messageQueue = MessageQueue<ToastParam>(200)
    private val messageQueue2 = MessageQueue<ToastParam>(200)






    @SuppressLint("HandlerLeak")
    private val handler:Handler = object : Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Once more than 6 toasts wait in total, each queue is dequeued down to 3 entries: 5
            // and 2 gives 7, so the first queue drops to 3 and the second keeps 2.
            if(messageQueue.size() + messageQueue2.size()>6){
                while (messageQueue.size()>3){
                    messageQueue.dequeue()
                }
                while (messageQueue2.size()>3){
                    messageQueue2.dequeue()
                }
            }
            // Toasts queued with immediately=true are taken first, but they never cut short the
            // toast already showing.
            // Taken under the lock of startMessageQueuePolling, so a toast queued meanwhile either
            // is taken here or finds the loop stopped and restarts it.
            val toastParam = synchronized(ToastUtil) {
                val next = if(messageQueue2.isEmpty()){
                    //messageQueue2集合是空的时候，去messageQueue集合取数据
                    messageQueue.dequeue()
                }else{
                    messageQueue2.dequeue()
                }
                isRunning = next!=null
                next
            }
            if(toastParam!=null){

                processMessage(toastParam)
                // The delay matches the toast length so the next toast waits for this one. Other
                // duration values continue after 0 ms. A pass that finds both queues empty sends
                // nothing, which ends the loop.
                when(toastParam.duration){
                    Toast.LENGTH_SHORT->{
                        sendEmptyMessageDelayed(0, 2000)
                    }
                    Toast.LENGTH_LONG->{
                        sendEmptyMessageDelayed(0, 3500)
                    }
                    else->{
                        sendEmptyMessageDelayed(0, 0)
                    }
                }
            }
        }
    }


    /**
     * Settings are read when each toast is processed, so they also apply to toasts already queued.
     */
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int):ToastUtil {
        mGravity = gravity
        mXOffset = xOffset
        mYOffset = yOffset
        return this
    }

    fun setTextSize(textSize: Int):ToastUtil {
        mTextSize = textSize
        return this
    }

    @JvmStatic
    fun showShort(@StringRes resId: Int, vararg args: Any?, immediately:Boolean = false) {
        val message = StringUtils.getString(resId, *args)
        show(message, Toast.LENGTH_SHORT, immediately)
    }

    @JvmStatic
    fun showShort(format: String, vararg args: Any?, immediately:Boolean = false) {
        val message = StringUtils.format(format, *args)
        show(message, Toast.LENGTH_SHORT, immediately)
    }

    @JvmStatic
    fun showLong(@StringRes resId: Int, vararg args: Any?, immediately:Boolean = false) {
        val message = StringUtils.getString(resId, *args)
        show(message, Toast.LENGTH_LONG, immediately)
    }

    @JvmStatic
    fun showLong(format: String, vararg args: Any?, immediately:Boolean = false) {
        val message = StringUtils.format(format, *args)
        show(message, Toast.LENGTH_LONG, immediately)
    }

    fun show(text: CharSequence, duration: Int, immediately:Boolean = false) {
        show(null, text, duration, immediately)
    }

    fun show(view: View, duration: Int, immediately:Boolean = false) {
        show(view, null, duration, immediately)
    }

    private fun show(view: View?, text: CharSequence?, duration: Int, immediately:Boolean = false) {
        if(!isOpenToast){
            return
        }
        // All view-only toasts share id 0, so a new one replaces any queued view-only toast, and
        // texts with equal hashes replace each other.
        val textHashcode = text?.hashCode()?:0
        messageQueue.removeAll { it.id==textHashcode }
        messageQueue2.removeAll { it.id==textHashcode }
        val toastParam = ToastParam(textHashcode, view, text, duration)
        if(immediately){
            messageQueue2.enqueue(toastParam)
        }else{
            messageQueue.enqueue(toastParam)
        }
        startMessageQueuePolling()
    }


    /**
     * Locks ToastUtil, the same monitor the handler takes, so only one loop is started.
     */
    private @Synchronized fun startMessageQueuePolling() {
        if (!isRunning) {
            handler.sendEmptyMessage(0)
            isRunning = true
        }
    }

    @Synchronized
    private fun processMessage(toastParam: ToastParam) {
        // Each call overwrites toast, so cancel reaches only the most recent one.
        toast = Toast.makeText(Utils.getApp(), toastParam.text, toastParam.duration)
        if (toastParam.view != null) toast?.view = toastParam.view
        // Unless mTextSize is -1, the text size is set on the first child of the toast view when
        // that is a TextView. A toast without such a view keeps its own text size.
        if (mTextSize != -1) {
            val toastView = toast?.view as? ViewGroup
            val tv = toastView?.getChildAt(0) as? TextView
            tv?.textSize = mTextSize.toFloat()
        }
        // A gravity of -1 leaves the toast's default placement.
        if (mGravity != -1) toast?.setGravity(mGravity, mXOffset, mYOffset)

        toast?.show()
    }

    /**
     * Only the normal queue is emptied, so toasts already in the immediate queue are still shown
     * by the running loop.
     */
    fun cancel() {
        messageQueue.removeAll()
        toast?.cancel()
    }

}
