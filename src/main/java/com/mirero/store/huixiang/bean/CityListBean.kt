/*
 * Plain row model for a city list, neither Gson-mapped nor Serializable; flags mark title and
 * header rows.
 */
package com.mirero.store.huixiang.bean

class CityListBean (
  var isTitle:Boolean,//是否标题
  var isHead:Boolean,//是否头部
  var tag:String,//首字母
  var id:String,//城市id
  var name:String,//城市名称
  var initial:String//首字母
) {
    var location = "定位中"
    var hot= arrayListOf<HotList>()

    constructor(isTitle: Boolean, isHead:Boolean,tag: String, id: String, name: String, initial: String,
                hot:List<HotList>) : this(isTitle,isHead, tag, id, name, initial) {
        // Copies the given hot cities into this row's own list.
        this.hot.addAll(hot)
    }
}
