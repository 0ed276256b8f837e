package com.mirero.store.huixiang.event

/**
 * A payment result: 1 paid, 0 failed; OrderPayActivity ignores 2.
 */
class PayStatusEvent(val status: Int)
