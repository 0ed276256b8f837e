package com.mirero.store.huixiang.event

/**
 * The user's phone number changed to userPhone.
 */
class UserChangeEvent(val userPhone: String)
