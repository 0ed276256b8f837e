// Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk:alipaysdk-android:15.8.40; see PayTask for why the
// served AAR cannot run here). Alipay sign-in is a service that is not rebuilt: there is no Alipay app here,
// so every authorisation answers resultStatus 6001 (cancelled), never 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未安装支付宝");
        return result;
    }
}
