package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). A billing service: nothing is ever
 * paid here. payV2 answers "4000" (订单支付失败) for an empty order string and otherwise "6001" (用户中途取消),
 * as when no Alipay app is there to pay with. Only the members that the app calls.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean empty = orderInfo == null || orderInfo.length() == 0;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", empty ? "4000" : "6001");
        result.put("result", "");
        result.put("memo", empty ? "订单支付失败" : "用户中途取消");
        return result;
    }
}
