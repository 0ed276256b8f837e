package com.mirero.store.huixiang.event

/**
 * A collection changed: 0 a commodity, 1 a store.
 */
class CollectionActionEvent(val collectionActionType: Int)
