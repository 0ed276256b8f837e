/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize walks
 * both trees, sums file lengths and formats the total. clearCacheThread deletes each directory's
 * contents on a background thread, then posts one result on the main thread to the listener set by
 * setOnDataClearListener.
 */
package com.mirero.store.huixiang.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File

/**
 * 缓存大小统计与清理（内部和外部缓存目录）
 */
class DataCleanUtil {

    private var mOnDataClearListener: OnDataClearListener? = null

    interface OnDataClearListener {
        fun onDataClear(cleared: Boolean)
    }

    fun setOnDataClearListener(mOnDataClearListener: OnDataClearListener) {
        this.mOnDataClearListener = mOnDataClearListener
    }

    /** 在子线程清理缓存，在主线程回调 */
    fun clearCacheThread(context: Context) {
        // Directories are looked up on the calling thread before the worker starts.
        val dirs = cacheDirs(context)
        Thread {
            var cleared = true
            // Only the contents are deleted, not the cache directories. One failed entry turns the
            // result false, but the remaining entries are still tried.
            dirs.forEach { dir -> dir.listFiles()?.forEach { if (!it.deleteRecursively()) cleared = false } }
            Handler(Looper.getMainLooper()).post { mOnDataClearListener?.onDataClear(cleared) }
        }.start()
    }

    companion object {

        private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

        fun getTotalCacheSize(context: Context): String {
            val size = cacheDirs(context).sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
            val kb = size / 1024.0
            return when {
                // Units step by 1024: 512 bytes gives 512B, 1536 gives 1.50KB, 3145728 gives
                // 3.00MB.
                kb < 1 -> "${size}B"
                kb < 1024 -> String.format("%.2fKB", kb)
                kb < 1024 * 1024 -> String.format("%.2fMB", kb / 1024)
                else -> String.format("%.2fGB", kb / 1024 / 1024)
            }
        }
    }
}
