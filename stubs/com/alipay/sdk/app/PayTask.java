/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app): takes no money. payV2 answers as when the
 * user cancelled (resultStatus 6001). resultStatus is package-private, so only a test in this
 * package can set it to paid ("9000"); a paid answer carries the app-pay response built from the
 * order string it was given (app_id, and out_trade_no and total_amount from biz_content).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayTask {

    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = resultStatus;
        String response = "";
        String memo = "";
        if ("9000".equals(status)) {
            try {
                response = payResponse(orderInfo);
            } catch (Exception e) {
                status = "4000";
                memo = "订单参数错误";
            }
        } else {
            memo = "用户中途取消";
        }
        result.put("resultStatus", status);
        result.put("result", response);
        result.put("memo", memo);
        return result;
    }

    private static String payResponse(String orderInfo) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject biz = new JSONObject(params.get("biz_content"));
        JSONObject response = new JSONObject()
                .put("code", "10000")
                .put("msg", "Success")
                .put("app_id", params.get("app_id"))
                .put("out_trade_no", biz.getString("out_trade_no"))
                .put("trade_no", UUID.randomUUID().toString().replace("-", ""))
                .put("total_amount", biz.getString("total_amount"));
        return new JSONObject()
                .put("alipay_trade_app_pay_response", response)
                .put("sign_type", params.get("sign_type"))
                .toString();
    }
}
