/*
 * Spells an integer from 0 to 99 in Chinese numerals.
 */
package com.mirero.store.huixiang.utils

/**
 * 阿拉伯数字转中文数字（0~99），如 1 → 一，12 → 十二，20 → 二十
 */
object ArabicNumToChineseNumUtil {

    private val NUMS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    fun arabicNumToChineseNum(num: Int): String {
        if (num < 10) return NUMS[num]
        val tens = num / 10
        val ones = num % 10
        // A tens digit of 1 is left unspoken: 12 gives 十二, 20 gives 二十, 35 gives 三十五.
        return (if (tens == 1) "" else NUMS[tens]) + "十" + (if (ones == 0) "" else NUMS[ones])
    }
}
