/*
 * Checks the Unity-facing entry points of WayiUnityInterface end to end. Each test calls one of
 * them with JSON text and then reads the result in one of three places: the message awaitUnity
 * returns, the session PreferencesHandler holds, or the records StandIn keeps for a server call.
 * storeQuickSession signs in a quick account the way the start screen does, and several tests
 * start from it. Shared state sits in static fields of WayiLibManager and WayiSDKManager, and
 * tests set some of them directly, such as loginResponseData and isBinding, before the call under
 * test.
 */
package com.velnotro.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.velnotro.HostTestBase;
import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.model.WayiSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

public class WayiUnityInterfaceTest extends HostTestBase {

    /** A quick account made through the SDK and stored as the session, as StartActivity does. */
    private LoginResponseData storeQuickSession() {
        // The AtomicReference carries the account out of the callback, and waitFor polls until it
        // is set. A failure callback instead throws the server's msg as an AssertionError.
        AtomicReference<LoginResponseData> made = new AtomicReference<>();
        WayiLibManager.getEasyRegisterUserInfo(unity, new com.velnotro.wayisdkapi.object.CallbackListener.OnLoginListener() {
            @Override
            public void success(LoginResponseData data) {
                // Marked QUICK_LOGIN before saving, as the start screen's session would be.
                // GetUserInfo later reports such a session to Unity as login_type 3.
                data.loginType = WayiSDKManager.QUICK_LOGIN;
                PreferencesHandler.saveLoginData(unity, data);
                made.set(data);
            }

            @Override
            public void failure(ResponseData responseData) {
                throw new AssertionError(responseData.msg);
            }
        });
        waitFor(() -> made.get() != null);
        return made.get();
    }

    @Test
    public void initSetsTheClientAndHidesOptionsByTheMask() throws Exception {
        // Mask 5 leaves Wayi and Google shown and hides Facebook and the quick option, as the
        // asserts below check. The logo name is kept exactly as given.
        WayiUnityInterface.Init("{\"appId\":\"" + APP_ID + "\",\"appSecret\":\"" + APP_SECRET + "\",\"enableLoginType\":\"5\",\"logoImgName\":\"logo.png\"}");
        assertEquals(APP_ID, WayiLibManager.client_id);
        assertEquals(APP_SECRET, WayiLibManager.client_secret);
        assertTrue(WayiSDKManager.isShowWayi);
        assertFalse(WayiSDKManager.isShowFacebook);
        assertTrue(WayiSDKManager.isShowGoogle);
        assertFalse(WayiSDKManager.isShowEasyRegister);
        assertEquals("logo.png", WayiSDKManager.getLogoImgName());
        // Init answers Unity with an empty JSON object.
        assertEquals("{}", awaitUnity("OnInitComplete").toString());

        // Text that is not JSON keeps every default: the mask 0 hides all four
        WayiUnityInterface.Init("not json");
        assertFalse(WayiSDKManager.isShowWayi);
        assertFalse(WayiSDKManager.isShowGoogle);
        awaitUnity("OnInitComplete");
        // The logo name is held statically by WayiSDKManager, so it is put back for the tests that
        // follow.
        WayiSDKManager.setLogoImgName("WayiGameLogo.png");
    }

    @Test
    public void facebookUserLogsInThroughTheGraph() throws Exception {
        WayiUnityInterface.FacebookUserInfo("{\"fbUserId\":\"fb-user-1\",\"fbAccessToken\":\"fb-token\"}");
        // A Facebook login stores a session with loginType 2 and sends Unity login_type "2" with
        // the same uid and access_token that were stored.
        JSONObject message = awaitUnity("OnLoginComplete");
        LoginResponseData stored = PreferencesHandler.getLoginData(unity);
        assertEquals("2", message.getString("login_type"));
        assertEquals(stored.uid, message.getString("uid"));
        assertEquals(stored.access_token, message.getString("access_token"));
        assertEquals(2, stored.loginType);

        // the same Facebook user is the same member
        WayiUnityInterface.FacebookUserInfo("{\"fbUserId\":\"fb-user-1\",\"fbAccessToken\":\"other-token\"}");
        // Only the Facebook user id decides the member: a new token for fb-user-1 gives the same
        // uid.
        assertEquals(message.getString("uid"), awaitUnity("OnLoginComplete").getString("uid"));
    }

    @Test
    public void facebookLoginWithoutATokenStoresNothing() {
        // An empty fbAccessToken ends in a toast only. Nothing reaches Unity, and the stored
        // session keeps loginType 0.
        WayiUnityInterface.FacebookUserInfo("{\"fbUserId\":\"fb-user-2\",\"fbAccessToken\":\"\"}");
        // Waiting for the toast makes sure the call has finished before the test checks that
        // nothing was sent.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals(0, PreferencesHandler.getLoginData(unity).loginType);
    }

    @Test
    public void facebookLoginInBindingModeBindsTheQuickAccount() throws Exception {
        LoginResponseData quick = storeQuickSession();
        // Binding mode is set by hand here; BindingAccountActivity's social buttons set isBinding
        // themselves, as facebookAndGoogleButtonsTellUnity shows.
        WayiSDKManager.loginResponseData = quick;
        WayiSDKManager.isBinding = true;
        WayiUnityInterface.FacebookUserInfo("{\"fbUserId\":\"fb-user-3\",\"fbAccessToken\":\"fb-token\"}");
        JSONObject message = awaitUnity("OnLoginComplete");
        assertEquals("2", message.getString("login_type"));
        // In binding mode the Facebook login keeps the quick account's uid, and isBinding is
        // cleared afterwards.
        assertEquals(quick.uid, message.getString("uid"));
        assertFalse(WayiSDKManager.isBinding);

        // a quick account the server does not know cannot be bound
        quick.uid = "no-such-quick-account";
        WayiSDKManager.isBinding = true;
        WayiUnityInterface.FacebookUserInfo("{\"fbUserId\":\"fb-user-4\",\"fbAccessToken\":\"fb-token\"}");
        JSONObject error = awaitUnity("OnLoginComplete");
        // A refused bind still answers OnLoginComplete, but the message carries error_code and no
        // uid.
        assertTrue(error.has("error_code"));
        assertFalse(error.has("uid"));
    }

    @Test
    public void googleUserLogsIn() throws Exception {
        WayiUnityInterface.GoogleUserInfo("{\"googleUserId\":\"google-user-1\"}");
        JSONObject message = awaitUnity("OnLoginComplete");
        // Google logins are reported as login_type "4" and stored with loginType 4.
        assertEquals("4", message.getString("login_type"));
        assertEquals(PreferencesHandler.getLoginData(unity).access_token, message.getString("access_token"));
        assertEquals(4, PreferencesHandler.getLoginData(unity).loginType);
    }

    @Test
    public void logoutClearsTheStoredSession() {
        storeQuickSession();
        // Logout empties uid and access_token and resets loginType to 0 in the stored session.
        WayiUnityInterface.Logout("{}");
        LoginResponseData stored = PreferencesHandler.getLoginData(unity);
        assertEquals("", stored.uid);
        assertEquals("", stored.access_token);
        assertEquals(0, stored.loginType);
    }

    @Test
    public void billingLogIsStoredWithTheSessionsTokenAndUid() throws Exception {
        WayiUnityInterface.GoogleUserInfo("{\"googleUserId\":\"google-payer\"}");
        JSONObject login = awaitUnity("OnLoginComplete");
        // The billing JSON carries no token or uid. The test checks that both come from the Google
        // session logged in above and that appid is the client id. The keys come back renamed:
        // itemId as itemid, serverId as serverid and orderId as transaction_id.
        WayiUnityInterface.AddBillingLog("{\"itemId\":\"gem100\",\"itemName\":\"100 gems\",\"price\":\"30\",\"orderId\":\"GPA.1\","
                + "\"createTime\":\"1700000000\",\"message\":\"sig\",\"testing\":\"1\",\"serverId\":\"s1\"}");
        // The wait is for a record whose transaction_id is this orderId, so only this order's
        // record counts.
        waitFor(() -> StandIn.records("store_pay_log").size() > 0
                && "GPA.1".equals(last(StandIn.records("store_pay_log")).get("transaction_id")));
        Map<String, String> log = last(StandIn.records("store_pay_log"));
        assertEquals(login.getString("access_token"), log.get("access_token"));
        assertEquals(login.getString("uid"), log.get("uid"));
        assertEquals(APP_ID, log.get("appid"));
        assertEquals("gem100", log.get("itemid"));
        assertEquals("s1", log.get("serverid"));
    }

    private static Map<String, String> last(List<Map<String, String>> records) {
        // Throws IndexOutOfBoundsException on an empty list, so it is only called once a record is
        // known to exist.
        return records.get(records.size() - 1);
    }

    @Test
    public void userInfoVerifiesTheStoredSessionOrClearsIt() throws Exception {
        LoginResponseData quick = storeQuickSession();
        // GetUserInfo checks the stored quick session with the server and answers Unity with it as
        // login_type "3".
        WayiUnityInterface.GetUserInfo("{}");
        JSONObject message = awaitUnity("OnLoginComplete");
        assertEquals("3", message.getString("login_type"));
        assertEquals(quick.uid, message.getString("uid"));

        // With a token the server does not hold, Unity gets error_code 1001 and the stored session
        // is cleared to loginType 0.
        quick.access_token = "not-a-live-token";
        PreferencesHandler.saveLoginData(unity, quick);
        WayiUnityInterface.GetUserInfo("{}");
        assertEquals("1001", awaitUnity("OnLoginComplete").getString("error_code"));
        assertEquals(0, PreferencesHandler.getLoginData(unity).loginType);
    }

    @Test
    public void loginServerIsLogged() {
        LoginResponseData quick = storeQuickSession();
        AtomicReference<ResponseData> result = new AtomicReference<>();
        // Called directly on WayiSDKManager. The base class's listener fills result, and code 1 is
        // the success answer.
        WayiSDKManager.setUserLoginLog(unity, "server-9", listener(result));
        waitFor(() -> result.get() != null);
        assertEquals(1, result.get().code);
        // The user_login_log record ties the quick account's uid to the server id passed in and to
        // the app's client id.
        Map<String, String> log = last(StandIn.records("user_login_log"));
        assertEquals(quick.uid, log.get("uid"));
        assertEquals("server-9", log.get("serverid"));
        assertEquals(APP_ID, log.get("client_id"));
        assertNotEquals("", log.get("uid"));
    }
}
