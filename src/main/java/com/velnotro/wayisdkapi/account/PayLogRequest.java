/*
 * Sends one purchase record to the pay-log endpoint under basePath and reports whether the server
 * accepted it. The twelve arguments are posted as parameters, with signature sent under the key
 * message, and a copy with access_token masked is what gets logged. The reply must be JSON with an
 * integer code. A code of 1 goes to success with the raw body still in msg, and any other code
 * goes to failure with the server's msg. Transport or parse errors also go to failure.
 */
package com.velnotro.wayisdkapi.account;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayLogRequest {

    /**
     * 付款紀錄API
     *
     * @param access_token
     * @param payway
     * @param itemid
     * @param title
     * @param price
     * @param transaction_id
     * @param created
     * @param uid
     * @param appid
     * @param signature
     * @param testing
     * @param serverid
     * @param callbackListener
     */
    public static void submitPayLog(final String access_token, final String payway,
                                    final String itemid, final String title, final String price,
                                    final String transaction_id, final String created,
                                    final String uid, final String appid, final String signature,
                                    final String testing, final String serverid,
                                    final CallbackListener.OnCallbackListener callbackListener) {
        // Built from basePath at call time, so a runTest switch applies to the next submission.
        final String url = WayiLibManager.basePath + "/mobile_api/store_pay_log";
        WayiLibManager.setLog(url);

        Map<String, String> params = new HashMap();
        params.put("access_token", access_token);
        params.put("payway", payway);
        params.put("itemid", itemid);
        params.put("title", title);
        params.put("price", price);
        params.put("transaction_id", transaction_id);
        params.put("created", created);
        params.put("uid", uid);
        params.put("appid", appid);
        params.put("message", signature);
        params.put("testing", testing);
        params.put("serverid", serverid);

        // access_token不寫入Log
        Map<String, String> logParams = new HashMap<>(params);
        // Masking a copy keeps the real token in params, which is what gets posted.
        logParams.put("access_token", "***");
        WayiLibManager.setLog(logParams);

        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void failure(final ResponseData data) {
                WayiLibManager.setLog(data.msg);

                if (callbackListener != null)
                    callbackListener.failure(data);
            }

            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);

                    JSONObject jsonObject = new JSONObject(responseData.msg);
                    // getInt throws if code is absent or cannot be read as an int, and the catch
                    // turns that into 999.
                    responseData.code = jsonObject.getInt("code");

                    if (responseData.code != 1) {
                        // On rejection msg is replaced by the server's message; a missing msg key
                        // throws and ends in the 999 path instead.
                        responseData.msg = jsonObject.getString("msg");

                        if (callbackListener != null)
                            callbackListener.failure(responseData);
                    }
                    else {
                        // On acceptance, responseData.msg still holds the whole JSON body.
                        if (callbackListener != null)
                            callbackListener.success(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Also reached when the listener's own success or failure throws, since both
                    // calls sit inside the try.
                    responseData.code = 999;
                    responseData.msg = e.getMessage();

                    if (callbackListener != null)
                        callbackListener.failure(responseData);
                }
            }
        });
        httpRequester.sendPost(url, params);
    }
}
