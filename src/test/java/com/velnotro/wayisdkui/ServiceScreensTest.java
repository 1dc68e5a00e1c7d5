/*
 * Covers the screens WayiUnityInterface opens for services other than login: customer service, the
 * billing web page, a plain web page, and app update with its download service. Each test calls
 * the Unity entry point, takes the Intent started from the host activity, and builds that activity
 * with Robolectric, because the shadow only records starts. Customer service and billing need a
 * logged-in Wayi account. Without one they show the account settings dialog and start nothing,
 * which assertAccountSettingsShown checks.
 */
package com.velnotro.wayisdkui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnotro.HostTestBase;
import com.velnotro.unity.WayiUnityInterface;
import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.LoginResponseData;
import com.velnotro.wayisdkui.billing.WayiBillingActivity;
import com.velnotro.wayisdkui.customer.CustomerServiceActivity;
import com.velnotro.wayisdkui.login.WayiLoginActivity;
import com.velnotro.wayisdkui.model.ActivityChanges;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.update.DownloadService;
import com.velnotro.wayisdkui.update.UpdateActivity;
import com.velnotro.wayisdkui.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import standin.StandIn;

public class ServiceScreensTest extends HostTestBase {

    /** Logs a new Wayi account in through the login screen, as binding does. */
    private LoginResponseData logInWayiAccount() {
        // Registers an account and logs in through WayiLoginActivity, then waits for that screen
        // to finish so the returned session is the one now stored.
        String phone = registerAccount("abc12345");
        ActivityChanges.toWayiLoginActivity(unity, phone, "abc12345", false);
        WayiLoginActivity login = next(unity, WayiLoginActivity.class);
        waitFor(login::isFinishing);
        return PreferencesHandler.getLoginData(unity);
    }

    private Intent awaitStarted() {
        // Peeking leaves the intent in place while polling. The get afterwards removes it, so
        // later checks see only newer starts.
        waitFor(() -> shadowOf(unity).peekNextStartedActivity() != null);
        return shadowOf(unity).getNextStartedActivity();
    }

    private void assertAccountSettingsShown() {
        Dialog dialog = awaitDialog();
        // btnTop marks the account settings dialog, and no screen may have been started instead.
        assertNotNull(dialog.findViewById(MethodDef.getId(unity, "btnTop")));
        assertNull(shadowOf(unity).getNextStartedActivity());
    }

    @Test
    public void customerServiceSendsAFullFormOnly() {
        LoginResponseData user = logInWayiAccount();
        WayiUnityInterface.CustomerService("{\"gameNo\":\"G7\",\"serverName\":\"North\"}");
        CustomerServiceActivity form = Robolectric.buildActivity(CustomerServiceActivity.class, awaitStarted()).setup().get();
        // Counted first so the new AddCrm record can be found by its index.
        int before = StandIn.records("AddCrm").size();

        type(form, "etName", "王小明");
        type(form, "etPhone", "0911222333");
        type(form, "etMail", "ming@example.com");
        type(form, "etRoleID", "role-1");
        // Without the question text the form is refused with the check_string toast.
        form.findViewById(MethodDef.getId(form, "btnConfirm")).performClick();
        assertEquals(MethodDef.getString(form, "check_string"), ShadowToast.getTextOfLatestToast());

        type(form, "etQuestion", "儲值沒有入帳");
        form.findViewById(MethodDef.getId(form, "btnConfirm")).performClick();
        waitFor(form::isFinishing);
        assertEquals(before + 1, StandIn.records("AddCrm").size());
        // The record maps the session's uid to GameUID, gameNo to Game, serverName to ServerName
        // and the question to QContent.
        Map<String, String> ticket = StandIn.records("AddCrm").get(before);
        assertEquals(user.uid, ticket.get("GameUID"));
        assertEquals("G7", ticket.get("Game"));
        assertEquals("North", ticket.get("ServerName"));
        assertEquals("儲值沒有入帳", ticket.get("QContent"));
    }

    @Test
    public void customerServiceWithoutABoundLoginOpensAccountSettings() {
        WayiUnityInterface.CustomerService("{\"gameNo\":\"G7\",\"serverName\":\"North\"}");
        assertAccountSettingsShown();
    }

    @Test
    public void billingPageOpensForTheSessionAndClosesOnTheCloseUrl() {
        LoginResponseData user = logInWayiAccount();
        WayiUnityInterface.WayiBilling("{\"serverId\":\"12\",\"roleId\":\"r1\"}");
        WayiBillingActivity billing = Robolectric.buildActivity(WayiBillingActivity.class, awaitStarted()).setup().get();
        WebView webView = billing.findViewById(MethodDef.getId(billing, "webView"));
        // The page URL is built from basePath, the session's access_token, the client id, and
        // serverId and roleId from the JSON, in that order.
        assertEquals(WayiLibManager.basePath + "/currency/mobile?access_token=" + user.access_token + "&appid=" + APP_ID
                + "&serverid=12&roleid=r1", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).setCanGoBack(true); // the user went on to a second page
        // Back is consumed: with history it goes back one page and the activity stays open.
        assertTrue(billing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("Back goes to the earlier page", 1, shadowOf(webView).getGoBackInvocations());
        assertFalse(billing.isFinishing());
        assertFalse("volume keys are left to the system",
                billing.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // A page under the close_webview path finishes the activity, even when the URL has a
        // query.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, WayiLibManager.basePath + "/currency/mobile/close_webview?r=1", null);
        assertTrue(billing.isFinishing());
    }

    @Test
    public void billingWithoutABoundLoginOpensAccountSettings() {
        WayiUnityInterface.WayiBilling("{\"serverId\":\"12\"}");
        assertAccountSettingsShown();
    }

    @Test
    public void webViewShowsTheUrl() {
        // The URL key is upper case, and the page loads exactly that address.
        WayiUnityInterface.OpenWebView("{\"URL\":\"https://news.example/event\"}");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, awaitStarted()).setup().get();
        WebView webView = page.findViewById(MethodDef.getId(page, "webView"));
        assertEquals("https://news.example/event", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appUpdateDownloadsTheApkThenAsksToInstallIt() {
        WayiUnityInterface.AppUpdate("{\"appName\":\"Game\",\"newVersion\":\"2.0\",\"nowVersion\":\"1.0\",\"downloadPath\":\"http://files.example/game/new.apk\"}");
        UpdateActivity update = next(unity, UpdateActivity.class);
        // The two version labels end with newVersion and nowVersion from the JSON.
        assertTrue(((TextView) update.findViewById(MethodDef.getId(update, "tvNewVersion"))).getText().toString().endsWith("2.0"));
        assertTrue(((TextView) update.findViewById(MethodDef.getId(update, "tvNowVersion"))).getText().toString().endsWith("1.0"));

        update.findViewById(MethodDef.getId(update, "btnNDownloadAPK")).performClick();
        // The button starts DownloadService. The service is then created and run by hand with
        // startCommand, because Robolectric only records service starts.
        Intent download = shadowOf(update).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);

        // The install request is looked for on the application's shadow, not the activity's.
        waitFor(() -> shadowOf(update.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(update.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // ACTION_VIEW with the APK MIME type, on a non-empty file named after the last segment of
        // the download path. The progress text shows 100% and the update screen finishes.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.getName().equals("new.apk") && apk.length() > 0);
        assertTrue(((TextView) update.showProgressBarDialog.findViewById(MethodDef.getId(update, "tv"))).getText().toString().endsWith("100%"));
        assertTrue(update.isFinishing());
    }

    @Test
    public void appUpdateDownloadFailureClosesTheProgressDialog() {
        // The file server has nothing at this download path. The progress dialog opens on the tap
        // and closes once the service has run.
        WayiUnityInterface.AppUpdate("{\"appName\":\"Game\",\"newVersion\":\"2.0\",\"nowVersion\":\"1.0\",\"downloadPath\":\"http://files.example/game/missing\"}");
        UpdateActivity update = next(unity, UpdateActivity.class);
        update.findViewById(MethodDef.getId(update, "btnNDownloadAPK")).performClick();
        assertTrue(update.showProgressBarDialog.isShowing());
        Robolectric.buildService(DownloadService.class, shadowOf(update).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> !update.showProgressBarDialog.isShowing());
    }

    @Test
    public void appUpdateWithoutADownloadPathStartsNothing() {
        // Without downloadPath the download button starts no service.
        WayiUnityInterface.AppUpdate("{\"appName\":\"Game\",\"newVersion\":\"2.0\",\"nowVersion\":\"1.0\"}");
        UpdateActivity update = next(unity, UpdateActivity.class);
        update.findViewById(MethodDef.getId(update, "btnNDownloadAPK")).performClick();
        assertNull(shadowOf(update).getNextStartedService());
    }
}
