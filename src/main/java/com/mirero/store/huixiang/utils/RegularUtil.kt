package com.mirero.store.huixiang.utils

/**
 * 正则校验
 */
object RegularUtil {

    /** 大陆手机号：11 位，1 开头，第二位 3~9 */
    fun isChinaPhoneLegal(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)
}
