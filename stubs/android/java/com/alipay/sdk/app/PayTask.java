// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android:15.8.40). The served AAR cannot run
// here: payV2 calls Alipay's servers (none are reachable) and fails under Robolectric with NoClassDefFoundError
// org/apache/http/message/BasicNameValuePair; its bytecode also needs androidx.core. There is no Alipay app here,
// so every payment ends unpaid: payV2 answers resultStatus 6001 (cancelled), never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未安装支付宝，支付已取消");
        return result;
    }
}
