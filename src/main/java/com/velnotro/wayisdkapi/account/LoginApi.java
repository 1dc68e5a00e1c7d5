/*
 * Wraps the login-related endpoints under WayiLibManager.basePath: password login, social login,
 * noreg id issue and login, token verification, server time and login logging. Each static method
 * builds its request, logs the path with WayiLibManager.setLog and passes a callback to a new
 * HttpRequester. It sends the request as a GET with a query string or as a POST with a parameter
 * map. The callback reads the response body in ResponseData.msg as JSON, treats code 1 as success
 * and any other code as failure with the server's msg, and turns any thrown exception into code
 * 999. Methods return nothing, so results reach the caller only through the listener.
 */
package com.velnotro.wayisdkapi.account;

import android.content.Context;
import android.net.Uri;

import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.classdef.TimeResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Has no fields of its own. Shared settings (basePath, client_id, client_secret) are read from
 * WayiLibManager each time a request is built, so they must be set before any call.
 */
public class LoginApi {
    /**
     * POSTs account, password and both client credentials as form parameters. On code 1 the
     * listener gets a LoginResponseData with only code and access_token filled; pid and uid are
     * left untouched here, unlike verifyAccessToken.
     */
    static public void loginWithPassword(Context context, String account, String password, final CallbackListener.OnLoginListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/login";
        WayiLibManager.setLog(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", password);
        params.put("client_id", WayiLibManager.client_id);
        params.put("client_secret", WayiLibManager.client_secret);
        // 記錄參數時不含密碼與 client_secret
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("password");
        logParams.remove("client_secret");
        WayiLibManager.setLog(logParams);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                // The try also wraps the listener calls, so an exception thrown inside
                // listener.success is caught and reported to listener.failure with code 999.
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    LoginResponseData data = new LoginResponseData();
                    //解析json到物件中
                    data.code = result.getInt("code");
                    // Example: body {"code":3,"msg":"x"} calls failure with code 3 and msg "x";
                    // the ResponseData from HttpRequester is reused and overwritten rather than
                    // copied.
                    if (data.code != 1) {
                        responseData.code = data.code;
                        // If the body has a non-1 code but no "msg" key, getString throws and the
                        // catch reports code 999 instead of the server code.
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {
                        // A body with code 1 but no "access_token" key throws here and ends as a
                        // failure with code 999, not a success.
                        data.access_token = result.getString("access_token");
                        if (listener != null) {
                            listener.success(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 999 is the local code for any exception in this block, such as a body that
                    // is not JSON or lacks a required key; msg becomes the exception's message.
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
        // Sends params, not logParams, so the password and client_secret do reach the server.
        httpRequester.sendPost(path, params);
    }

    /**
     * Sends a GET with every value joined into the query string, uid and sig URL-encoded. On code 1
     * this call does not notify the listener itself. It hands the access_token and the same
     * listener to WayiLibManager.verifyAccessToken, so the final success or failure comes from that
     * second step. context is final because the callback uses it.
     */
    static public void loginWithSocial(final Context context, String sdk, String uid, String ts, String sig, String appid, final CallbackListener.OnLoginListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/fb_access_token?logintype=" + sdk + "&uid=" + Uri.encode(uid) + "&client_id=" + WayiLibManager.client_id + "&ts=" + ts + "&sig=" + Uri.encode(sig) + "&appid=" + appid;
        WayiLibManager.setLog(path);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    //解析json到物件中
                    responseData.code = result.getInt("code");
                    if (responseData.code != 1) {
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {

                        // A code-1 body without "access_token" throws before verifyAccessToken is
                        // called, so the listener gets code 999 and no second request is made.
                        String access_token = result.getString("access_token");
                        WayiLibManager.verifyAccessToken(context, access_token, listener);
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
        httpRequester.sendGet(path);
    }

    /**
     * Needs no parameters or credentials. On code 1 the listener gets a TimeResponseData whose
     * time is the body's "time" value as a string, unparsed.
     */
    static public void getServerTime(final CallbackListener.OnGetTimeListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/get_time";
        WayiLibManager.setLog(path);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    TimeResponseData data = new TimeResponseData();
                    //解析json到物件中
                    data.code = result.getInt("code");
                    if (data.code != 1) {
                        responseData.code = data.code;
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {
                        // getString also accepts a numeric "time" and returns its text, so callers
                        // must parse the string themselves.
                        data.time = result.getString("time");
                        if (listener != null) {
                            listener.success(data);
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
        httpRequester.sendGet(path);
    }

    /**
     * The token is URL-encoded and device=android is always appended. This is the only method here
     * that fills access_token, pid and uid together on success.
     */
    static public void verifyAccessToken(String access_token, final CallbackListener.OnLoginListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/verify_access_token?access_token=" + Uri.encode(access_token) + "&device=android";
        WayiLibManager.setLog(path);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    LoginResponseData data = new LoginResponseData();
                    //解析json到物件中
                    data.code = result.getInt("code");
                    if (data.code != 1) {
                        responseData.code = data.code;
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {
                        data.access_token = result.getString("access_token");
                        // pid and uid are both required: a code-1 body missing either throws and
                        // the listener gets code 999 instead of success.
                        data.pid = result.getString("pid");
                        data.uid = result.getString("uid");

                        if (listener != null) {
                            listener.success(data);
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
        httpRequester.sendGet(path);
    }

    /**
     * The listener is a plain OnCallbackListener. On code 1 it receives the same ResponseData,
     * with code 1 and msg still holding the raw JSON body.
     */
    static public void logUserLogin(String uid, String serverid, final CallbackListener.OnCallbackListener listener) {
        // uid and serverid are placed into the query string as given.
        String path = WayiLibManager.basePath + "/mobile_api/user_login_log?client_id=" + WayiLibManager.client_id + "&uid=" + uid + "&serverid=" + serverid;
        WayiLibManager.setLog(path);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    //解析json到物件中
                    responseData.code = result.getInt("code");
                    if (responseData.code != 1) {
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {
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
        httpRequester.sendGet(path);
    }

    /**
     * POSTs client_id, ts and sig, and logs the full map. On code 1 the listener gets the new
     * token and the issued id.
     */
    static public void getNoregId(String ts, String sig, final CallbackListener.OnLoginListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/get_noreg_id";
        WayiLibManager.setLog(path);
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", WayiLibManager.client_id);
        params.put("ts", ts);
        params.put("sig", sig);
        WayiLibManager.setLog(params);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    LoginResponseData data = new LoginResponseData();
                    //解析json到物件中
                    data.code = result.getInt("code");
                    if (data.code != 1) {
                        responseData.code = data.code;
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {
                        data.access_token = result.getString("access_token");
                        // The body's "noreg_id" is stored in uid, so callers read it from the same
                        // field as a normal login uid.
                        data.uid = result.getString("noreg_id");
                        // pid is set to an empty string rather than left unset, so listeners see a
                        // non-null pid for noreg logins.
                        data.pid = "";

                        if (listener != null) {
                            listener.success(data);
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
     * sig is trimmed before encoding, so surrounding whitespace is dropped; for example, " ab\n"
     * is sent as "ab". A null sig throws NullPointerException from trim() before any request is
     * made or any listener is called.
     */
    static public void loginNoreg(String noregid, String ts, String sig, String accessToken, final CallbackListener.OnLoginListener listener) {
        String path = WayiLibManager.basePath + "/mobile_api/noreg_login?noreg_id=" + Uri.encode(noregid) + "&client_id=" + WayiLibManager.client_id + "&ts=" + ts + "&sig=" + Uri.encode(sig.trim()) + "&access_token=" + Uri.encode(accessToken) + "&device=android";
        WayiLibManager.setLog(path);
        //執行API
        HttpRequester httpRequester = new HttpRequester(new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                try {
                    WayiLibManager.setLog(responseData.msg);
                    JSONObject result = new JSONObject(responseData.msg);
                    LoginResponseData data = new LoginResponseData();
                    //解析json到物件中
                    data.code = result.getInt("code");
                    if (data.code != 1) {
                        responseData.code = data.code;
                        responseData.msg = result.getString("msg");
                        if (listener != null) {
                            listener.failure(responseData);
                        }
                    } else {
                        data.access_token = result.getString("access_token");
                        // Like getNoregId, the body's "noreg_id" becomes uid and pid is blank, so
                        // both noreg paths give listeners the same shape of result.
                        data.uid = result.getString("noreg_id");
                        data.pid = "";
                        if (listener != null) {
                            listener.success(data);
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
        // The token, id and signature all travel in the query string of a GET, and the full path
        // including them is logged above.
        httpRequester.sendGet(path);
    }
}
