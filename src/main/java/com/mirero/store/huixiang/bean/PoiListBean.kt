/*
 * Pairs an AMap PoiItem with a mutable selected flag, and is not Serializable.
 */
package com.mirero.store.huixiang.bean

import com.amap.api.services.core.PoiItem

class PoiListBean(
    var poiData: PoiItem,
    var isSelected: Boolean
)
