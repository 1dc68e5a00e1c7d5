/*
 * Static entry point the game calls for sign-in, registration, token checks, purchase logging and
 * support tickets; it keeps the client_id and client_secret stored by initSDK and the basePath
 * that the pay-log URL starts from. Each login, registration, payment and support method first
 * runs isInit, which returns without calling the listener if initSDK has not run. It then logs its
 * name, reports the code 999 response when offline, and delegates to LoginApi, RegisterApi,
 * PayLogRequest or CustomerServiceRequest. Social and no-registration logins first fetch server
 * time and build an MD5 sign from it and client_id. Facebook login adds a Graph lookup before
 * that.
 */
package com.velnotro.wayisdkapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnotro.wayisdkapi.account.CustomerServiceRequest;
import com.velnotro.wayisdkapi.account.FacebookIdsRequest;
import com.velnotro.wayisdkapi.account.LoginApi;
import com.velnotro.wayisdkapi.account.PayLogRequest;
import com.velnotro.wayisdkapi.account.RegisterApi;
import com.velnotro.wayisdkapi.classdef.FacebookBusinessIdsData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.classdef.TimeResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkapi.object.FileLogger;
import com.velnotro.wayisdkapi.object.Md5Utils;

import java.util.Iterator;
import java.util.Map;

public class WayiLibManager {

    /**
     * Prefix of the URL built in PayLogRequest; it is public and mutable, so runTest or any caller
     * that reassigns it changes where later requests built from it go.
     */
    public static String basePath = "https://api.sdk-host.example";
    /**
     * Stays null until initSDK runs, and isInit treats null as not initialized; its value is mixed
     * into each MD5 sign and sent as appid on payment logs.
     */
    public static String client_id; // 遊戲APP_ID
    /**
     * Only checked for null by isInit; no request built in this class sends it.
     */
    public static String client_secret; // 遊戲APP KEY

    /**
     * Gate for both setLog overloads; it is false by default, so nothing reaches Logcat or the log
     * file until showLog is called.
     */
    private static boolean isCanShowLog = false;


    /**
     * 取得SDK版本號碼
     */
    public static String getVersion() {
        return VersionInfo.getVersion();
    }


    /**
     * 啟動SDK的Log顯示
     */
    public static void showLog() {
        isCanShowLog = true;
    }


    /**
     * 關閉SDK的Log顯示
     */
    public static void hideLog() {
        isCanShowLog = false;
    }


    /**
     * 初始化SDK，必須先執行
     *
     * @param client_id 遊戲APP_ID
     * @param client_secret 遊戲APP KEY
     */
    public static void initSDK(String client_id, String client_secret) {
        // Logged before the fields are set, so it only appears if showLog ran earlier; a second
        // initSDK call overwrites both values, and passing null for either leaves the SDK
        // uninitialized.
        setLog("initSDK");

        WayiLibManager.client_id = client_id;
        WayiLibManager.client_secret = client_secret;
    }

    /**
     * 使用帳號登入
     *
     * @param context
     * @param account 帳號
     * @param password 密碼
     * @param onLoginListener
     */
    public static void wayiLogin(Context context, String account, String password, CallbackListener.OnLoginListener onLoginListener) {
        // Returns without touching the listener when initSDK has not run, so a caller waiting on
        // the callback gets no answer at all.
        if (!isInit())
            return;

        setLog("wayiLogin");

        // The offline check runs before any request; the failure carries code 999 from
        // getNoNetworkResponseData, and a null listener gets nothing.
        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        // Password login needs no server time or sign, unlike the social and no-registration
        // logins below.
        LoginApi.loginWithPassword(context, account, password, onLoginListener);
    }

    /**
     * 使用Google帳號登入
     *
     * @param context
     * @param openId Google OpenID
     * @param onLoginListener
     */
    public static void googleLogin(final Context context, final String openId, final CallbackListener.OnLoginListener onLoginListener) {
        if (!isInit())
            return;

        setLog("googleLogin");

        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        // socialType is both sent to loginWithSocial and placed first in the string that is
        // signed.
        String socialType = "google";
        // Passed as the last argument of loginWithSocial, the slot that the Facebook path fills
        // with the app ids from the Graph lookup.
        String googleProjectId = "YOUR_GOOGLE_PROJECT_ID";

        // 取得時間戳
        getTimestamp(new CallbackListener.OnGetTimeListener() {
            // A failed time request is passed on unchanged, so the login itself never starts.
            @Override
            public void failure(ResponseData responseData) {
                if (onLoginListener != null)
                    onLoginListener.failure(responseData);
            }

            @Override
            public void success(TimeResponseData responseData) {
                String timestamp = responseData.time;
                // The sign is the MD5 of socialType, openId, client_id and the server timestamp
                // joined with no separator; for openId "abc", client_id "42" and timestamp "123",
                // the hashed string is "googleabc42123".
                String sign = Md5Utils.md5(socialType + openId + client_id + timestamp);

                // Connectivity is checked again because it may have dropped while the time request
                // was pending.
                if (!hasNetwork(context)) {
                    if (onLoginListener != null)
                        onLoginListener.failure(getNoNetworkResponseData());

                    return;
                }

                LoginApi.loginWithSocial(context, socialType, openId, timestamp, sign, googleProjectId, onLoginListener);
            }
        });
    }


    /**
     * 使用Facebook帳號登入
     *
     * @param context
     * @param userId
     * @param accessToken
     * @param onLoginListener
     */
    public static void facebookLogin(final Context context, String userId, String accessToken, final CallbackListener.OnLoginListener onLoginListener) {
        if (!isInit())
            return;

        setLog("facebookLogin");

        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        // The Graph lookup turns the user id and token into comma-joined business ids and app ids;
        // the SDK login starts only on its success, through facebookLoginByBusinessIds.
        FacebookIdsRequest.fetchBusinessIds(context, userId, accessToken, new CallbackListener.OnFacebookBusinessIdsListener() {
            @Override
            public void success(FacebookBusinessIdsData facebookBusinessIdsData) {
                // 在Facebook Request取得uid, FBAppId後，進行登入
                facebookLoginByBusinessIds(context, facebookBusinessIdsData.uid, facebookBusinessIdsData.appId, onLoginListener);
            }

            @Override
            public void failure(ResponseData responseData) {
                if (onLoginListener != null)
                    onLoginListener.failure(responseData);
            }
        });
    }


    /**
     * 使用Facebook會員登入
     *
     * @param context
     * @param openId
     * @param FBAppId
     * @param onLoginListener
     */
    private static void facebookLoginByBusinessIds(final Context context, final String openId, final String FBAppId, final CallbackListener.OnLoginListener onLoginListener) {
        // Repeats the init and network checks because it runs from the Graph callback, after a
        // network round trip.
        if (!isInit())
            return;

        setLog("facebookLoginByBusinessIds");

        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        String socialType = "facebook";

        // 取得時間戳
        getTimestamp(new CallbackListener.OnGetTimeListener() {
            @Override
            public void failure(ResponseData responseData) {
                if (onLoginListener != null)
                    onLoginListener.failure(responseData);
            }

            @Override
            public void success(TimeResponseData responseData) {
                String timestamp = responseData.time;
                // Same sign layout as Google login but starting with "facebook"; openId may hold
                // several comma-joined ids, such as "11,22", and is signed exactly as received.
                String sign = Md5Utils.md5(socialType + openId + client_id + timestamp);

                if (!hasNetwork(context)) {
                    if (onLoginListener != null)
                        onLoginListener.failure(getNoNetworkResponseData());

                    return;
                }

                // FBAppId, possibly comma-joined, fills the slot that Google login uses for its
                // project id.
                LoginApi.loginWithSocial(context, socialType, openId, timestamp, sign, FBAppId, onLoginListener);
            }
        });
    }


    /**
     * 取得時間戳
     *
     * @param onGetTimeListener
     */
    public static void getTimestamp(final CallbackListener.OnGetTimeListener onGetTimeListener) {
        // Has no init or network check of its own and takes no context, so an offline call is not
        // caught here with the 999 response.
        LoginApi.getServerTime(onGetTimeListener);
    }

    /**
     * 進行無註冊登入
     *
     * @param context
     * @param noreg_id 無註冊登入唯一識別碼
     * @param access_token 驗證用的access token
     * @param onLoginListener
     */
    public static void easyRegisterVerifyAccessToken(final Context context, final String noreg_id, final String access_token, final CallbackListener.OnLoginListener onLoginListener) {
        if (!isInit())
            return;

        setLog("easyRegisterVerifyAccessToken");

        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        // 取得時間戳
        getTimestamp(new CallbackListener.OnGetTimeListener() {
            @Override
            public void failure(ResponseData responseData) {
                if (onLoginListener != null)
                    onLoginListener.failure(responseData);
            }

            @Override
            public void success(TimeResponseData responseData) {
                String timestamp = responseData.time;
                // This sign orders its fields differently from the social logins: client_id,
                // timestamp, noreg_id, then a fixed suffix, all concatenated and MD5-hashed.
                String sign = Md5Utils.md5(client_id + timestamp + noreg_id + "YOUR_NOREG_SALT");

                if (!hasNetwork(context)) {
                    if (onLoginListener != null)
                        onLoginListener.failure(getNoNetworkResponseData());

                    return;
                }

                // loginNoreg takes no context; access_token is sent along with the signed id but
                // is not part of the sign.
                LoginApi.loginNoreg(noreg_id, timestamp, sign, access_token, onLoginListener);
            }
        });
    }

    /**
     * 取得無註冊系統ID
     *
     * @param context
     * @param onLoginListener
     */
    public static void getEasyRegisterUserInfo(final Context context, final CallbackListener.OnLoginListener onLoginListener) {
        if (!isInit())
            return;

        setLog("getEasyRegisterUserInfo");

        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        // 取得時間戳
        getTimestamp(new CallbackListener.OnGetTimeListener() {
            @Override
            public void failure(ResponseData responseData) {
                if (onLoginListener != null)
                    onLoginListener.failure(responseData);
            }

            @Override
            public void success(TimeResponseData responseData) {
                String timestamp = responseData.time;
                // This sign is client_id plus timestamp plus the same fixed suffix, with no user
                // field, because the id is being requested rather than supplied.
                String sign = Md5Utils.md5(client_id + timestamp + "YOUR_NOREG_SALT");

                if (!hasNetwork(context)) {
                    if (onLoginListener != null)
                        onLoginListener.failure(getNoNetworkResponseData());

                    return;
                }

                LoginApi.getNoregId(timestamp, sign, onLoginListener);
            }
        });
    }

    /**
     * 綁定無註冊登入會員
     *
     * @param context
     * @param noreg_id
     * @param noreg_token 綁定用的noreg_token
     * @param callbackListener
     */
    public static void bindEasyRegisterUserInfo(final Context context, final String noreg_id,
                                                final String noreg_token, final CallbackListener.OnCallbackListener callbackListener) {
        if (!isInit())
            return;

        setLog("bindEasyRegisterUserInfo");

        if (!hasNetwork(context)) {
            if (callbackListener != null)
                callbackListener.failure(getNoNetworkResponseData());

            return;
        }

        // Binding needs no timestamp or sign; noreg_id and noreg_token go straight to RegisterApi.
        RegisterApi.bindNoregId(noreg_id, noreg_token, callbackListener);
    }

    /**
     * 檢查token是否合法
     *
     * @param context
     * @param accessToken
     * @param onLoginListener
     */
    public static void verifyAccessToken(final Context context, final String accessToken, final CallbackListener.OnLoginListener onLoginListener) {
        if (!isInit())
            return;

        setLog("verifyAccessToken");

        if (!hasNetwork(context)) {
            if (onLoginListener != null)
                onLoginListener.failure(getNoNetworkResponseData());

            return;
        }

        LoginApi.verifyAccessToken(accessToken, onLoginListener);
    }

    /**
     * 寄送簡訊認證碼-註冊用
     *
     * @param context
     * @param email
     * @param countryMobile  申請認證碼的手機號碼
     * @param onCallbackListener
     */
    public static void sendRegisterSms(final Context context, final String email,
                                       final String countryMobile, final CallbackListener.OnCallbackListener onCallbackListener) {
        if (!isInit())
            return;

        setLog("sendRegisterSms");

        if (!hasNetwork(context)) {
            if (onCallbackListener != null)
                onCallbackListener.failure(getNoNetworkResponseData());

            return;
        }

        RegisterApi.sendRegSms(email, countryMobile, onCallbackListener);
    }

    /**
     * 檢查帳號是否已註冊過
     *
     * @param context
     * @param account
     * @param onCallbackListener
     */
    public static void checkAccount(final Context context, final String account, final CallbackListener.OnCallbackListener onCallbackListener) {
        if (!isInit())
            return;

        setLog("checkAccount");

        if (!hasNetwork(context)) {
            if (onCallbackListener != null)
                onCallbackListener.failure(getNoNetworkResponseData());

            return;
        }

        RegisterApi.checkAccount(account, onCallbackListener);
    }

    /**
     * 帳號註冊
     *
     * @param context
     * @param account
     * @param password
     * @param countryMobile
     * @param otpCode
     * @param onCallbackListener
     */
    public static void registerWayiAccount(final Context context, String account, String password, String countryMobile, String otpCode, final CallbackListener.OnCallbackListener onCallbackListener) {
        if (!isInit())
            return;

        setLog("registerWayiAccount");

        if (!hasNetwork(context)) {
            if (onCallbackListener != null)
                onCallbackListener.failure(getNoNetworkResponseData());

            return;
        }

        // Account, password, mobile and OTP code go to RegisterApi in one call, with no sign or
        // timestamp.
        RegisterApi.registerSms(account, password, countryMobile, otpCode, onCallbackListener);
    }

    /**
     * 進行付款確認
     *
     * @param context
     * @param accessToken 會員access_token
     * @param itemId Google item id
     * @param title Google item name(json : productName)
     * @param price Google item price
     * @param transactionId Google TransactionId(json : orderId)
     * @param purchaseTime Google Transaction Date
     * @param purchaseState Google purchase state (json : purchaseState)
     * @param signature Google signature
     * @param isTestMode 是否為測試模式
     * @param serverId 選擇帳號時所選的GameServerId
     * @param onCallbackListener
     */
    public static void transactionLog(final Context context, final String accessToken, final String itemId, final String title, final String price
            , final String transactionId, final String purchaseTime, final String purchaseState, final String signature, final String isTestMode,
                                      final String serverId, final CallbackListener.OnCallbackListener onCallbackListener) {
        if (!isInit())
            return;

        setLog("transactionLog");

        if (!hasNetwork(context)) {
            if (onCallbackListener != null)
                onCallbackListener.failure(getNoNetworkResponseData());

            return;
        }

        // Every record sent from this method uses the same payway value.
        String payway = "android";
        // purchaseTime is posted as created and client_id as appid, so the record names the
        // initialized client, which the isInit check above guarantees is non-null.
        PayLogRequest.submitPayLog(accessToken, payway, itemId, title, price, transactionId, purchaseTime
                , purchaseState, client_id, signature, isTestMode, serverId, onCallbackListener);
    }

    /**
     * 顧客客服中心進行資料填寫送出
     *
     * @param context
     * @param gameId
     * @param userName
     * @param userTel
     * @param userMail
     * @param game
     * @param serverName
     * @param charName
     * @param gameUid
     * @param qContext
     * @param onCustomerServiceCenterListener
     */
    public static void customerServiceCenter(final Context context, final String gameId, final String userName,
                                             final String userTel, final String userMail, final String game,
                                             final String serverName, final String charName, final String gameUid,
                                             final String qContext, final CallbackListener.OnCustomerServiceCenterListener onCustomerServiceCenterListener) {
        if (!isInit())
            return;

        setLog("customerServiceCenter");

        if (!hasNetwork(context)) {
            if (onCustomerServiceCenterListener != null)
                onCustomerServiceCenterListener.failure(getNoNetworkResponseData());

            return;
        }

        // This request goes to a fixed support host rather than basePath, and its listener
        // receives fields read from an XML reply.
        CustomerServiceRequest.submitCrmRecord(gameId, userName, userTel, userMail, game, serverName, charName, gameUid, qContext, onCustomerServiceCenterListener);
    }

    /**
     * 記錄玩家所屬伺服器
     *
     * @param context
     * @param gameServerId
     * @param access_token
     * @param onCallbackListener
     */
    public static void setUserLoginServerId(final Context context, final String gameServerId, final String access_token, final CallbackListener.OnCallbackListener onCallbackListener) {
        if (!isInit())
            return;

        setLog("setUserLoginServerId");

        if (!hasNetwork(context)) {
            if (onCallbackListener != null)
                onCallbackListener.failure(getNoNetworkResponseData());

            return;
        }

        // The argument order changes here: logUserLogin takes access_token first and gameServerId
        // second.
        LoginApi.logUserLogin(access_token, gameServerId, onCallbackListener);
    }

    /**
     * 回傳個資保護條款連結
     *
     * @return
     */
    public static String getPersonalInfoProtectionUrl() {
        return "https://member.portal.example/registry/law.html"; // 連結到"個資保護條款"
    }

    /**
     * 回傳遊戲服務合約連結
     *
     * @return
     */
    public static String getGameServicesContractUrl() {
        /**
         * 此連結為所有Client_id應檢視的合約，若有Client_id專屬合約，則顯示該連結
         */
        if (client_id != null) {
            // Three specific client_id values get their own contract link; any other id, or null
            // before initSDK, falls through to the general link.
            if (client_id.equals("915"))
                return "http://www.portal.example/service/contract_detail.asp?g=POCO";

            if (client_id.equals("936"))
                return "http://www.portal.example/service/contract_detail.asp?g=FFK2";

            if (client_id.equals("937"))
                return "http://www.portal.example/service/contract_detail.asp?g=MYHOME";
            }

        return "http://www.portal.example/service/contract.asp"; // 連結到"遊戲服務合約"
    }

    /**
     * 回傳會員條款連結
     *
     * @return
     */
    public static String getApplyFormembershipConsent() {
        return "https://member.portal.example/registry/rules.html"; // 連結到"會員條款"
    }

    /**
     * 回傳忘記密碼網址，提供用戶重新設定密碼
     *
     * @return
     */
    public static String getForgetPasswordUrl() {
        return "https://member.portal.example/member/forget_pw_mail.aspx"; // 連結到"忘記密碼"
    }

    /**
     * 測試用
     */
    public static void runTest() {
        // Points basePath at another host for every later request built from it; nothing in this
        // class switches it back.
        basePath = "http://10.0.1.87";
    }




    /**
     * 輸出Log
     *
     * @param message
     */
    public static void setLog(String message) {
        // Both outputs share this gate, so hideLog silences Logcat and the file log together; the
        // tag is fixed.
        if (isCanShowLog) {
            Log.d("GameSDK", message);
            FileLogger.writeLog(message);
        }
    }

    /**
     * 將參數組成key=value&...後輸出Log
     *
     * @param params
     */
    public static void setLog(Map<String, String> params) {
        // Checked before the string is built, so no work is done while logging is off.
        if (isCanShowLog) {
            // Builds key=value pairs joined by &, so {a=1, b=2} gives "a=1&b=2"; the order follows
            // the map's iteration order, which for a HashMap is not insertion order, and an empty
            // map logs an empty line.
            String message = "";

            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> dataPair = iterator.next();

                // An empty message marks the first pair, which gets no leading &.
                if (message.equals("")) {
                    message = dataPair.getKey() + "=" + dataPair.getValue();
                }
                else {
                    message += "&" + dataPair.getKey() + "=" + dataPair.getValue();
                }
            }

            // Delegates to the String overload, which checks the gate again and writes to both
            // outputs.
            setLog(message);
        }
    }

    /**
     * 確認是否執行初始化
     *
     * @return boolean
     */
    private static boolean isInit() {
        // Only null is tested, so empty strings count as initialized.
        if (client_id == null || client_secret == null) {
            // This note goes to FileLogger directly and bypasses the showLog gate.
            FileLogger.writeLog("SDK not init");
            return false;
        }

        return true;
    }

    /**
     * 檢查網路狀態
     *
     * @param context
     * @return boolean
     */
    public static boolean hasNetwork(Context context) {
        boolean has_network = false;

        // Requires a non-null context; getActiveNetworkInfo returns null when there is no default
        // network, which counts as offline here.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            has_network = true;
        }

        return has_network;
    }

    /**
     * Each call builds a new ResponseData, so a listener can change it without affecting others;
     * 999 is the same code the request classes set when parsing a reply fails.
     */
    public static ResponseData getNoNetworkResponseData() {
        ResponseData responseData = new ResponseData();
        responseData.code = 999;
        responseData.msg = "沒有網路";

        return responseData;
    }

}
