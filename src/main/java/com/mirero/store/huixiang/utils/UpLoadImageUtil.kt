/*
 * Uploads local images through present's saveImage on one worker thread, writing each returned url
 * into the image's netPath. It then reports one success flag and the same list on the main thread.
 * Set the listener, call addImagesToSources, then start. The posted callback checks running
 * against the worker, so a run that was stopped or replaced by a later start never calls back.
 */
package com.mirero.store.huixiang.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.mirero.store.huixiang.bean.UpLoadImageData
import com.mirero.store.huixiang.bean.UpLoadImageList
import com.mirero.store.huixiang.net.present.HXPresent
import java.io.File
import kotlin.concurrent.thread

/**
 * 在子线程按顺序上传每组的每张图片，填入 netPath；全部成功才算成功，在主线程回调一次
 */
class UpLoadImageUtil(context: Context, private val present: HXPresent?) {

    private val handler = Handler(Looper.getMainLooper())
    private var sources: List<UpLoadImageData> = emptyList()
    private var mOnUploadImageResultListener: OnUploadImageResultListener? = null
    private var running: Thread? = null

    fun interface OnUploadImageResultListener {
        fun onResult(isSuccess: Boolean, list: List<UpLoadImageData>)
    }

    fun setOnUploadImageResultListener(mOnUploadImageResultListener: OnUploadImageResultListener) {
        this.mOnUploadImageResultListener = mOnUploadImageResultListener
    }

    /** 本次要上传的图片组 */
    fun addImagesToSources(list: List<UpLoadImageData>) {
        sources = list
    }

    fun start() {
        val list = sources
        running = thread {
            val isSuccess = try {
                // all short-circuits: the first failed upload ends the run, and later images are
                // not sent and keep their current netPath.
                list.all { data -> data.imageList.all { upload(it) } }
            } catch (e: Exception) {
                false
            }
            val self = Thread.currentThread()
            handler.post {
                // stop() 之后或又开始了新的上传，不再回调
                if (running === self) {
                    running = null
                    mOnUploadImageResultListener?.onResult(isSuccess, list)
                }
            }
        }
    }

    fun stop() {
        running?.interrupt()
        running = null
    }

    private fun upload(image: UpLoadImageList): Boolean {
        // A null present counts as a failure, as does a result code other than 200 or null data.
        val result = present?.saveImage(File(image.localPath)) ?: return false
        val bean = result.data
        if (result.code != 200 || bean == null) return false
        image.netPath = bean.url
        return true
    }
}
