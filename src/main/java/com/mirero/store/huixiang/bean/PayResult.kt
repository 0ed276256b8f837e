/*
 * Copies three keys out of the auth or pay result map; a null map leaves all three fields null.
 */
package com.mirero.store.huixiang.bean

/**支付宝支付结果（PayTask.payV2 返回的 Map）*/
class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        rawResult?.let {
            resultStatus = it["resultStatus"]
            result = it["result"]
            memo = it["memo"]
        }
    }

    /**
     * The braces are literal text around each value.
     */
    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
