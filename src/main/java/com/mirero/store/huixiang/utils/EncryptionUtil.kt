package com.mirero.store.huixiang.utils

import java.security.MessageDigest

/**
 * 密码加密
 */
object EncryptionUtil {

    /** 32 位小写十六进制 MD5 */
    fun MD5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { String.format("%02x", it) }
}
