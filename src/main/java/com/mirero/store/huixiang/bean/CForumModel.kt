package com.mirero.store.huixiang.bean

import java.io.Serializable

/**店铺分类（TypeSelectActivity 引用的模型名）*/
class CForumModel : Serializable {
    class EntitysBean : Serializable
}
