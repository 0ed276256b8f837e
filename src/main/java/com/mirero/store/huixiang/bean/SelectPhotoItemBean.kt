/*
 * One cell in a photo picker list, holding either a picked LocalMedia or a path string, with item
 * giving the adapter view type.
 */
package com.mirero.store.huixiang.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.luck.picture.lib.entity.LocalMedia

class SelectPhotoItemBean :MultiItemEntity{
    var item: Int = 0
    var data : LocalMedia? = null
    var path = ""
    var type = 0

    constructor(item: Int, data: LocalMedia?) {
        this.item = item
        this.data = data
        this.path = ""
        this.type = 0
    }
    /**
     * The path form sets type to 1 and data to null, while the LocalMedia form sets type 0 with an
     * empty path, so type tells which field holds the image.
     */
    constructor(item: Int, path : String) {
        this.item = item
        this.data = null
        this.path = path
        this.type = 1
    }

    /**
     * The view type comes from item, not from type; IMG_NORMAL and IMG_ADD below are the values
     * this class names.
     */
    override fun getItemType(): Int {
        return item
    }

    companion object{
        /**
         * normal image
         */
        const val IMG_NORMAL = 1

        /**
         * add image
         */
        const val IMG_ADD = 2
    }
}
