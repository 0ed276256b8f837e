/*
 * Holds a mutable id and name with a selection flag; it has no Gson annotations and is not
 * Serializable.
 */
package com.mirero.store.huixiang.bean

class TypeBean(
    var id:String,
    var name:String,
    var isSelected:Boolean
)
