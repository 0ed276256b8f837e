/*
 * Treats the user as logged in only when a context is given and the stored token string is not
 * empty.
 */
package com.mirero.store.huixiang.utils

import android.content.Context
import com.melbera.lib.commonutils.SharedPreferencesUtil

/**
 * 登录状态：存有用户 token 即为已登录
 */
object LoginUserUtil {

    fun isLogin(context: Context?): Boolean =
        context != null && SharedPreferencesUtil.getUserString(context, "token").isNotEmpty()
}
