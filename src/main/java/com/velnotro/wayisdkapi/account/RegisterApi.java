/*
 * Sends registration-related POST requests to the check_account, send_reg_sms, register_sms and
 * bind_noreg_id endpoints under WayiLibManager.basePath. Each method fills a parameter map, logs
 * the path and the map, and sends it through a new HttpRequester. The callback reads code from the
 * JSON body: on 1 it hands the same ResponseData to listener.success, otherwise it sets msg from
 * the body and calls failure. Any exception becomes code 999 with the exception's message. Only
 * bindNoregId reads WayiLibManager.client_id; none of the methods return a value.
 */
package com.velnotro.wayisdkapi.account;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no fields; each call is independent and reports only through the listener passed in.
 */
public class RegisterApi {
    /**
     * Posts only the account. On code 1 the listener receives the ResponseData with code 1 and msg
     * still holding the raw JSON body, so any extra fields must be parsed from msg.
     */
    static public void checkAccount(String account,final CallbackListener.OnCallbackListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/check_account";
        WayiLibManager.setLog(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        WayiLibManager.setLog(params);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    //解析json到物件中
                    responseData.code = result.getInt("code");
                    // Example: body {"code":0,"msg":"y"} calls failure with code 0 and msg "y"; if
                    // "msg" is missing, getString throws and the result becomes code 999.
                    if(responseData.code!=1){
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    }
                    else{
                        // listener.success runs inside the try, so an exception it throws is
                        // caught and the same listener then gets failure with code 999.
                        if (listener != null) {
                            listener.success(responseData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 999 marks any local exception, such as a body that is not JSON or has no
                    // "code" key.
                    responseData.code = 999;
                    responseData.msg = e.getMessage();
                    if (listener != null) {
                        listener.failure(responseData);
                    }
                }
            }

            @Override
            public void failure(ResponseData responseData) {
                // Transport-level failures skip JSON parsing and pass HttpRequester's ResponseData
                // through unchanged.
                WayiLibManager.setLog(responseData.msg);
                if (listener != null) {
                    listener.failure(responseData);
                }
            }
        });
        httpRequester.sendPost(path, params);
    }

    /**
     * Posts account and country_code and logs both; the result carries no parsed fields beyond
     * code, with msg as the raw body on success.
     */
    static public void sendRegSms(String account, String country_code, final CallbackListener.OnCallbackListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/send_reg_sms";
        WayiLibManager.setLog(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("country_code", country_code);
        WayiLibManager.setLog(params);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    //解析json到物件中
                    responseData.code = result.getInt("code");
                    if(responseData.code!=1){
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    }
                    else{
                        if (listener != null) {
                            listener.success(responseData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData.code = 999;
                    responseData.msg = e.getMessage();
                    if (listener != null) {
                        listener.failure(responseData);
                    }
                }
            }

            @Override
            public void failure(ResponseData responseData) {
                WayiLibManager.setLog(responseData.msg);
                if (listener != null) {
                    listener.failure(responseData);
                }
            }
        });
        httpRequester.sendPost(path, params);
    }

    /**
     * Posts account, country_code, smsauth and password. Success and failure follow the same
     * code-1 rule as the other methods here.
     */
    static public void registerSms(String account, String country_code, String smsauth, String password,final CallbackListener.OnCallbackListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/register_sms";
        WayiLibManager.setLog(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("country_code", country_code);
        params.put("smsauth", smsauth);
        params.put("password", password);
        // 記錄參數時不含密碼
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        WayiLibManager.setLog(logParams);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    //解析json到物件中
                    responseData.code = result.getInt("code");
                    if(responseData.code!=1){
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    }
                    else{
                        if (listener != null) {
                            listener.success(responseData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData.code = 999;
                    responseData.msg = e.getMessage();
                    if (listener != null) {
                        listener.failure(responseData);
                    }
                }
            }

            @Override
            public void failure(ResponseData responseData) {
                WayiLibManager.setLog(responseData.msg);
                if (listener != null) {
                    listener.failure(responseData);
                }
            }
        });
        // params still holds the password; only the logged copy had it removed.
        httpRequester.sendPost(path, params);
    }
    
    /**
     * Sends client_id, noreg_id and access_token, and logs all three. The listener gets code 1
     * with the raw body as msg on success.
     */
    static public void bindNoregId(String noregid, String access_token, final CallbackListener.OnCallbackListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/bind_noreg_id";
        WayiLibManager.setLog(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", WayiLibManager.client_id);
        params.put("noreg_id", noregid);
        params.put("access_token", access_token);
        WayiLibManager.setLog(params);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    //解析json到物件中
                    responseData.code = result.getInt("code");
                    if(responseData.code!=1){
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    }
                    else{
                        if (listener != null) {
                            listener.success(responseData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseData.code = 999;
                    responseData.msg = e.getMessage();
                    if (listener != null) {
                        listener.failure(responseData);
                    }
                }
            }

            @Override
            public void failure(ResponseData responseData) {
                WayiLibManager.setLog(responseData.msg);
                if (listener != null) {
                    listener.failure(responseData);
                }
            }
        });
        httpRequester.sendPost(path, params);
    }
    
}
