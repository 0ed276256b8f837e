/*
 * localPath is fixed at construction; netPath starts empty and stays writable.
 */
package com.mirero.store.huixiang.bean

/**一张待上传的图片：本地路径，上传后填入网络地址*/
class UpLoadImageList(val localPath: String) {
    var netPath: String = ""
}
