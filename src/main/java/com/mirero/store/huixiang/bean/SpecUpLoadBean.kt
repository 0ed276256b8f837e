/*
 * A mutable spec holder whose nullable strings start empty and are set field by field.
 */
package com.mirero.store.huixiang.bean

class SpecUpLoadBean {
    var id: String? = ""
    var name: String? =""
    var marketPrice: String? = ""
    var storePrice: String? = ""
    var stock: String? =""
}
