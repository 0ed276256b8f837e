/*
 * Keeps recent search keywords as a JSON array string under one key in a private SharedPreferences
 * file, newest first.
 */
package com.mirero.store.huixiang.utils

import android.content.Context
import org.json.JSONArray

/**
 * 搜索历史：最近的在前，不重复，最多 10 条
 */
object SearchHistoryUtils {

    private const val KEY = "search_history"

    fun getSearchHistory(context: Context): List<String> {
        val json = JSONArray(context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(KEY, "[]"))
        return (0 until json.length()).map { json.getString(it) }
    }

    fun saveSearchHistory(context: Context, keyword: String) {
        if (keyword.isBlank()) return
        // Saving an existing keyword moves it to the front without a duplicate: saving b into [a,
        // b, c] gives [b, a, c]. take(10) then drops the oldest entries.
        val list = listOf(keyword) + getSearchHistory(context).filter { it != keyword }
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(KEY, JSONArray(list.take(10)).toString()).apply()
    }

    fun clearSearchHistory(context: Context) {
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
