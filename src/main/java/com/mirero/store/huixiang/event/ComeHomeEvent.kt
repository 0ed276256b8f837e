package com.mirero.store.huixiang.event

/**
 * Asks MainActivity to show the tab at position.
 */
class ComeHomeEvent(val position: Int)
