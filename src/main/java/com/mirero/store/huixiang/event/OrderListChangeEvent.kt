package com.mirero.store.huixiang.event

/**
 * An order or return changed state; order lists reload.
 */
class OrderListChangeEvent(val orderId: String)
