package com.mirero.store.huixiang.base

/**
 * Result callbacks; flag lets one view tell apart several requests.
 */
interface BaseView {
    /**
     * @param flag        标识
     * @param data        数据
     */
    fun onSuccess(flag: String? = "", data: Any?)

    /**
     * @param errorMsg        错误提示信息
     * @param isRefreshList   是否刷新列表
     */
    fun onFailed(errorMsg: String? = "", isRefreshList: Boolean)

    /**
     * 网络失败
     */
    fun onNetError(isRefreshList: Boolean)
}
