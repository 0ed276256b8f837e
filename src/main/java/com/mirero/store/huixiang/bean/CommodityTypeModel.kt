package com.mirero.store.huixiang.bean

import java.io.Serializable

/**商品分类（TypeSelectActivity 引用的模型名）*/
class CommodityTypeModel : Serializable {
    class SeriesListBean : Serializable
}
