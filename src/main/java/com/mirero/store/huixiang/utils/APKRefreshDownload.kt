/*
 * Downloads a URL on a new background thread into the path from DownloadUtils.getSaveFilePath(),
 * creating its parent directories first. It then posts one true or false result to the main thread
 * through OnDownLoadCompleteListener. A non-success HTTP status, a missing body or any exception
 * gives false.
 */
package com.mirero.store.huixiang.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * 下载新版本安装包到 DownloadUtils.getSaveFilePath()，在主线程报告结果
 */
class APKRefreshDownload(context: Context) {

    interface OnDownLoadCompleteListener {
        fun onComplete(isComplete: Boolean)
    }

    fun startDownload(url: String, listener: OnDownLoadCompleteListener) {
        Thread {
            val ok = try {
                val file = File(DownloadUtils.getSaveFilePath())
                file.parentFile?.mkdirs()
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    if (response.isSuccessful && body != null) {
                        body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                        true
                    } else false
                }
            } catch (e: Exception) {
                false
            }
            // Runs after both success and failure, so the listener hears exactly once per call,
            // always on the main thread.
            Handler(Looper.getMainLooper()).post { listener.onComplete(ok) }
        }.start()
    }
}
