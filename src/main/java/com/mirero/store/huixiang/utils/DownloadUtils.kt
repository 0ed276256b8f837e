/*
 * Returns one fixed absolute path: huixiang.apk inside the public Downloads directory.
 */
package com.mirero.store.huixiang.utils

import android.os.Environment
import java.io.File

/**
 * 新版本安装包的保存位置
 */
object DownloadUtils {

    fun getSaveFilePath(): String =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "huixiang.apk").absolutePath
}
