/*
 * Walks the login screens as a user would. Each test sends Login through WayiUnityInterface,
 * builds the started screen with next, taps views found by resource name and answers AlertDialogs.
 * It then checks both Unity's OnLoginComplete message and the session PreferencesHandler stored,
 * which awaitStoredLogin compares field by field. Chained screens, as in registration and binding,
 * get their results only when the test feeds each one back to the previous screen with
 * receiveResult.
 */
package com.velnotro.wayisdkui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.velnotro.HostTestBase;
import com.velnotro.unity.WayiUnityInterface;
import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkapi.object.FileLogger;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.model.WayiSDKManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import standin.StandIn;

public class LoginScreensTest extends HostTestBase {

    private StartActivity openStart() {
        WayiUnityInterface.Login("{}");
        return next(unity, StartActivity.class);
    }

    private static void tap(Activity activity, String id) {
        // performClick returns true only when a click listener ran, so tapping a view with no
        // handler fails the test.
        assertTrue(view(activity, id).performClick());
    }

    private static AlertDialog latestAlert() {
        // The last AlertDialog shown; the test fails if there has been none.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        return alert;
    }

    private static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    private static String text(Activity activity, String name) {
        // Looks a string resource up by name through MethodDef.
        return MethodDef.getString(activity, name);
    }

    /** Creates a quick account from the start screen; its uid. */
    private String quickLogin() throws Exception {
        StartActivity start = openStart();
        tap(start, "btnQuickLogin");
        // The negative answer to the quick-login prompt ends in a login straight away.
        // quickLoginCreatesAnAccountWhenNoneIsStored follows the positive answer, which asks once
        // more.
        clickAlert(AlertDialog.BUTTON_NEGATIVE);
        return awaitUnity("OnLoginComplete").getString("uid");
    }

    /** Unity's OnLoginComplete of that type, naming the session that was stored. */
    private JSONObject awaitStoredLogin(int loginType) throws Exception {
        JSONObject message = awaitUnity("OnLoginComplete");
        LoginResponseData stored = PreferencesHandler.getLoginData(unity);
        // Unity gets the login type as a string; the stored session holds it as an int.
        assertEquals(Integer.toString(loginType), message.getString("login_type"));
        assertEquals(stored.uid, message.getString("uid"));
        assertEquals(stored.access_token, message.getString("access_token"));
        assertEquals(loginType, stored.loginType);
        return message;
    }

    @Test
    public void wayiAccountLogsInAndEmptyPasswordIsRefused() throws Exception {
        String phone = registerAccount("abc12345");
        StartActivity start = openStart();
        tap(start, "btnWayiLogin");
        WayiLoginActivity login = next(start, WayiLoginActivity.class);

        // Before logging in, the login-problem link opens the contact screen, and its mail text
        // must not be empty.
        tap(login, "tvLoginProblem");
        ContactCustomerServiceActivity contact = next(login, ContactCustomerServiceActivity.class);
        assertFalse(((android.widget.TextView) view(contact, "tvMail")).getText().toString().isEmpty());

        type(login, "etAccount", phone);
        tap(login, "btnLogin");
        // With an account but no password, the alert asks for a password and the loading view
        // stays GONE.
        assertEquals(text(login, "please_input_password"), alertMessage());
        assertEquals(View.GONE, view(login, "login_loadView").getVisibility());

        type(login, "etPassword", "abc12345");
        tap(login, "btnLogin");
        // The pid in the message is the phone number used as the account, and type 1 marks a Wayi
        // login.
        assertEquals(phone, awaitStoredLogin(1).getString("pid"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void quickLoginCreatesAnAccountWhenNoneIsStored() throws Exception {
        StartActivity start = openStart();
        tap(start, "btnQuickLogin");
        // With no quick account stored, the prompt's text is prompt_create_noregid.
        assertEquals(text(start, "prompt_create_noregid"), alertMessage());
        // "read" with nothing stored offers to create one
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(start, "no_noregid_create_noregid"), alertMessage());
        // The second positive answer creates the account, and the start screen then finishes.
        clickAlert(AlertDialog.BUTTON_POSITIVE);

        assertFalse(awaitStoredLogin(3).getString("uid").isEmpty());
        assertTrue(start.isFinishing());
    }

    @Test
    public void storedSessionLogsInByItselfAndABrokenOneKeepsTheScreen() throws Exception {
        String uid = quickLogin();

        // A quick login was stored just before, so opening Login again reports it to Unity without
        // any tap and the start screen finishes.
        StartActivity start = openStart();
        JSONObject message = awaitUnity("OnLoginComplete");
        assertEquals("3", message.getString("login_type"));
        assertEquals(uid, message.getString("uid"));
        assertTrue(start.isFinishing());

        // The session is marked as a Wayi login with a token the server will not accept. The start
        // screen shows a toast, stays open and sends nothing to Unity.
        LoginResponseData broken = PreferencesHandler.getLoginData(unity);
        broken.loginType = WayiSDKManager.WAYI_LOGIN;
        broken.access_token = "expired";
        PreferencesHandler.saveLoginData(unity, broken);
        StartActivity stays = openStart();
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertFalse(stays.isFinishing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void facebookAndGoogleButtonsTellUnity() throws Exception {
        StartActivity start = openStart();
        // The Facebook button hands the login to Unity through OnFbLogin and closes the start
        // screen.
        tap(start, "btnFacebookLogin");
        awaitUnity("OnFbLogin");
        assertTrue(start.isFinishing());

        // BindingAccountActivity is built with a fresh loginResponseData and a noregID extra. Its
        // Google button sends OnGgLogin, sets isBinding and closes the screen.
        WayiSDKManager.loginResponseData = new LoginResponseData();
        Intent intent = new Intent(unity, BindingAccountActivity.class).putExtra("noregID", "n1");
        BindingAccountActivity binding = org.robolectric.Robolectric.buildActivity(BindingAccountActivity.class, intent).setup().get();
        tap(binding, "btnGoogleLogin");
        awaitUnity("OnGgLogin");
        assertTrue(WayiSDKManager.isBinding);
        assertTrue(binding.isFinishing());
    }

    @Test
    public void phoneRegistrationRunsToALoggedInAccount() throws Exception {
        StartActivity start = openStart();
        tap(start, "btnWayiLogin");
        WayiLoginActivity login = next(start, WayiLoginActivity.class);
        tap(login, "tvRegister");
        // Each started intent is peeked before next takes it, because receiveResult later needs
        // the exact intent that started the screen.
        Intent phoneIntent = shadowOf(login).peekNextStartedActivity();
        RegisterPhoneActivity phoneScreen = next(login, RegisterPhoneActivity.class);

        String phone = newPhone();
        type(phoneScreen, "etPhone", phone);
        // Next before btnCheck is tapped is refused with please_check_data.
        tap(phoneScreen, "btnNext");
        assertEquals(text(phoneScreen, "please_check_data"), alertMessage());
        tap(phoneScreen, "btnCheck");
        // One digit short fails the phone format check.
        type(phoneScreen, "etPhone", phone.substring(1));
        tap(phoneScreen, "btnNext");
        assertEquals(text(phoneScreen, "phone_format_is_wrong"), alertMessage());
        type(phoneScreen, "etPhone", phone);
        tap(phoneScreen, "btnNext");
        waitFor(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
        Intent checkIntent = shadowOf(phoneScreen).peekNextStartedActivity();
        RegisterCheckActivity check = next(phoneScreen, RegisterCheckActivity.class);
        // The check screen shows the number with +886 in place of its first digit.
        assertEquals("+886" + phone.substring(1), ((android.widget.TextView) view(check, "tvPhone")).getText().toString());

        // StandIn.smsCode gives the code sent to this number.
        type(check, "etCheck", StandIn.smsCode(phone));
        tap(check, "btnNext");
        Intent passwordIntent = shadowOf(check).peekNextStartedActivity();
        RegisterPasswordActivity password = next(check, RegisterPasswordActivity.class);
        // Eight letters without a digit break the password rule.
        type(password, "etPassword", "abcdefgh");
        type(password, "etPasswordRe", "abcdefgh");
        tap(password, "btnNext");
        assertEquals(text(password, "password_format_error"), alertMessage());
        type(password, "etPassword", "abc12345");
        type(password, "etPasswordRe", "abc12345");
        tap(password, "btnNext");
        // The register_success title appears only after the server answers, so the test waits for
        // it before pressing the button.
        waitFor(() -> shadowOf(latestAlert()).getTitle().toString().equals(text(password, "register_success")));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertTrue(password.isFinishing());

        // Android hands each result back down the chain
        shadowOf(check).receiveResult(passwordIntent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        shadowOf(phoneScreen).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        shadowOf(login).receiveResult(phoneIntent, shadowOf(phoneScreen).getResultCode(), shadowOf(phoneScreen).getResultIntent());

        // Once the results have reached the login screen, Unity gets a Wayi login (type 1) with
        // the new phone number as pid.
        JSONObject message = awaitUnity("OnLoginComplete");
        assertEquals("1", message.getString("login_type"));
        assertEquals(phone, message.getString("pid"));
    }

    @Test
    public void knownNumberAndRepeatedSmsAreAnswered() throws Exception {
        String known = registerAccount("abc12345");
        Intent intent = new Intent(unity, RegisterPhoneActivity.class);
        RegisterPhoneActivity phoneScreen = org.robolectric.Robolectric.buildActivity(RegisterPhoneActivity.class, intent).setup().get();
        tap(phoneScreen, "btnCheck");
        type(phoneScreen, "etPhone", known);
        tap(phoneScreen, "btnNext");
        // A number that already has an account is answered with has_account.
        waitFor(() -> text(phoneScreen, "has_account").equals(alertMessage()));

        String fresh = newPhone();
        type(phoneScreen, "etPhone", fresh);
        tap(phoneScreen, "btnNext");
        waitFor(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
        // Taken off the queue, so the start that follows the has_sms answer is the one next finds.
        shadowOf(phoneScreen).getNextStartedActivity();
        // A second Next for the same number gives has_sms, and accepting it goes on to the check
        // screen.
        tap(phoneScreen, "btnNext");
        waitFor(() -> text(phoneScreen, "has_sms").equals(alertMessage()));
        clickAlert(AlertDialog.BUTTON_POSITIVE);
        next(phoneScreen, RegisterCheckActivity.class);
    }

    @Test
    public void passwordRulesNeedEightToTwelveWithALetterAndADigit() {
        // Traced by length: "abc12345" (8) and "abcdefghij12" (12) pass, while "abc1234" (7),
        // "abcdefghij123" (13), letters only and digits only all fail.
        assertTrue(RegisterPasswordActivity.checkWordAndNumber("abc12345"));
        assertTrue(RegisterPasswordActivity.checkWordAndNumber("abcdefghij12"));
        assertFalse(RegisterPasswordActivity.checkWordAndNumber("abc1234"));
        assertFalse(RegisterPasswordActivity.checkWordAndNumber("abcdefghij123"));
        assertFalse(RegisterPasswordActivity.checkWordAndNumber("abcdefgh"));
        assertFalse(RegisterPasswordActivity.checkWordAndNumber("12345678"));
    }

    private static View dialogView(Dialog dialog, String id) {
        return dialog.findViewById(MethodDef.getId(dialog.getContext(), id));
    }

    @Test
    public void accountSettingsOffersBindingForAQuickAccountAndSwitchesABoundOne() throws Exception {
        // A quick login first, so the stored session is a quick account.
        String noregId = quickLogin();

        WayiUnityInterface.AccountSettings("{}");
        Dialog settings = awaitDialog();
        // For a quick account btnTop is visible. It opens a warning and closes settings, and the
        // warning's btnTop starts BindingAccountActivity with the quick uid as noregID.
        assertEquals(View.VISIBLE, dialogView(settings, "btnTop").getVisibility());
        dialogView(settings, "btnTop").performClick();
        Dialog warning = awaitDialog();
        waitFor(() -> !settings.isShowing());
        dialogView(warning, "btnTop").performClick();
        Intent binding = shadowOf(unity).getNextStartedActivity();
        assertEquals(BindingAccountActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals(noregId, binding.getStringExtra("noregID"));

        // With the stored session marked FB_LOGIN, btnTop is hidden and btnBottom restarts
        // StartActivity with showQuick set to false.
        LoginResponseData bound = PreferencesHandler.getLoginData(unity);
        bound.loginType = WayiSDKManager.FB_LOGIN;
        PreferencesHandler.saveLoginData(unity, bound);
        // Clears the dialogs shown so far, so the earlier settings dialog is not found again.
        ShadowDialog.reset();
        WayiUnityInterface.AccountSettings("{}");
        Dialog boundSettings = awaitDialog();
        assertEquals(View.GONE, dialogView(boundSettings, "btnTop").getVisibility());
        dialogView(boundSettings, "btnBottom").performClick();
        Intent switched = shadowOf(unity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), switched.getComponent().getClassName());
        assertFalse(switched.getBooleanExtra("showQuick", true));
    }

    @Test
    public void quickAccountIsBoundToAWayiAccount() throws Exception {
        String phone = registerAccount("abc12345");
        String noregId = quickLogin();

        Intent intent = new Intent(unity, BindingAccountActivity.class).putExtra("noregID", noregId);
        BindingAccountActivity binding = org.robolectric.Robolectric.buildActivity(BindingAccountActivity.class, intent).setup().get();
        tap(binding, "btnWayiLogin");
        // The login screen is started from the binding screen, so its intent is peeked before next
        // takes it.
        Intent loginIntent = shadowOf(binding).peekNextStartedActivity();
        WayiLoginActivity login = next(binding, WayiLoginActivity.class);
        type(login, "etAccount", phone);
        type(login, "etPassword", "abc12345");
        tap(login, "btnLogin");
        waitFor(login::isFinishing);
        assertTrue("binding mode tells Unity nothing yet", UnityPlayer.messages.isEmpty());

        // Feeding the login result back completes the bind. Unity gets a Wayi login whose uid is
        // still the quick account's noregID, and the binding screen finishes.
        shadowOf(binding).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(noregId, awaitStoredLogin(1).getString("uid"));
        assertTrue(binding.isFinishing());
    }

    @Test
    public void fiveTapsOnTheLogoSwitchLoggingToTheFile() throws Exception {
        StartActivity start = openStart();
        // Five taps on the logo turn file logging on and five more turn it off. Only the message
        // logged in between reaches the log file, and isShowLog ends false.
        for (int i = 0; i < 5; i++)
            tap(start, "ivLogo");
        WayiLibManager.setLog("logged-while-on");
        for (int i = 0; i < 5; i++)
            tap(start, "ivLogo");
        WayiLibManager.setLog("logged-while-off");

        String log = new String(Files.readAllBytes(FileLogger.getLogFile().toPath()), "UTF-8");
        assertTrue(log.contains("logged-while-on"));
        assertFalse(log.contains("logged-while-off"));
        assertFalse(WayiSDKManager.isShowLog);
    }
}
