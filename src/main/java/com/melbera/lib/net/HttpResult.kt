package com.melbera.lib.net

/**
 * The backend's response envelope. code 200 is success, 401 a token that is no longer valid; any
 * other code comes with the server's message. T is out so a result can go to an observer of a wider type.
 */
class HttpResult<out T>(val code: Int = 0, val message: String = "", val data: T? = null)
