package com.mirero.store.huixiang.bean

/**一组待上传的图片，type 区分用途，imageType 为说明*/
class UpLoadImageData(val imageList: ArrayList<UpLoadImageList>, val type: Int, val imageType: String)
