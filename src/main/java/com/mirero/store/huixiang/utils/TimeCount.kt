/*
 * Wraps CountDownTimer and forwards each tick and the finish to a single listener. start and
 * cancel come from CountDownTimer. Ticks or a finish that arrive before setOnCountDownListener is
 * called are dropped.
 */
package com.mirero.store.huixiang.utils

import android.os.CountDownTimer

/**
 * 倒计时，把每次跳动和结束转给监听者
 */
class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    private var mOnCountDownListener: OnCountDownListener? = null

    interface OnCountDownListener {
        fun onTickChange(millisUntilFinished: Long)
        fun onFinishChange()
    }

    fun setOnCountDownListener(mOnCountDownListener: OnCountDownListener) {
        this.mOnCountDownListener = mOnCountDownListener
    }

    override fun onTick(millisUntilFinished: Long) {
        mOnCountDownListener?.onTickChange(millisUntilFinished)
    }

    override fun onFinish() {
        mOnCountDownListener?.onFinishChange()
    }
}
