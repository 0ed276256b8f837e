package com.mirero.store.huixiang.event

/**
 * A return was applied for; isAll is true for the whole order.
 */
class OrderReturnEvent(val isAll: Boolean)
