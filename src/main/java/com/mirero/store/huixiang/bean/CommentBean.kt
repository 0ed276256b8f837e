/*
 * Mutable holder for one review draft; its defaults give a new instance no product, zero stars,
 * blank text and three empty image lists.
 */
package com.mirero.store.huixiang.bean

import com.luck.picture.lib.entity.LocalMedia

class CommentBean {
    /** 商品 */
    var commodity: OrderListInfo? = null
    /** 评分 */
    var star: Int = 0
    /** 备注 */
    var commentInfo: String = ""
    /** 选择本地图片 */
    var imgList: ArrayList<SelectPhotoItemBean> = arrayListOf()
    /** 图片 */
    var listLocalMedia: ArrayList<LocalMedia> = arrayListOf()
    /** 网络图片 */
    var listNetMedia: ArrayList<String> = arrayListOf()
}
