package com.velnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.velnotro.unity.WayiUnityInterface;
import com.velnotro.wayisdkapi.WayiLibManager;
import com.velnotro.wayisdkapi.classdef.ResponseData;
import com.velnotro.wayisdkapi.object.CallbackListener;
import com.velnotro.wayisdkui.model.MethodDef;
import com.velnotro.wayisdkui.model.PreferencesHandler;
import com.velnotro.wayisdkui.model.WayiSDKManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

/**
 * Does Unity's part for the tests: the game's activity, Init, and waiting for what Unity is sent
 * while the SDK's requests go to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
    protected static final String APP_ID = "2001";
    protected static final String APP_SECRET = "game-secret";

    protected Activity unity;

    @Before
    public void startHost() {
        StandIn.start(APP_ID, APP_SECRET);
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        UnityPlayer.messages.clear();
        WayiSDKManager.isShowWayi = WayiSDKManager.isShowFacebook = WayiSDKManager.isShowGoogle = WayiSDKManager.isShowEasyRegister = true;
        WayiSDKManager.onLoginBackListener = null;
        WayiUnityInterface.Init("{\"appId\":\"" + APP_ID + "\",\"appSecret\":\"" + APP_SECRET + "\",\"enableLoginType\":\"15\"}");
        PreferencesHandler.clearLoginResult(unity);
        UnityPlayer.messages.clear();
    }

    /** Ends the Looper threads that the entry points start, before Robolectric resets Android. */
    @After
    public void stopUnityThreads() throws InterruptedException {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().getName().startsWith("Thread-")) {
                looper.quit();
                looper.getThread().join(5000);
            }
        }
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** The pairs of the next message Unity gets under that method name. */
    protected static JSONObject awaitUnity(String method) throws Exception {
        String prefix = "UnityWayiSDKPlugin|" + method + "|";
        AtomicReference<String> found = new AtomicReference<>();
        waitFor(() -> {
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages)
                    if (message.startsWith(prefix)) {
                        UnityPlayer.messages.remove(message);
                        found.set(message);
                        return true;
                    }
            }
            return false;
        });
        return new JSONObject(found.get().substring(prefix.length()));
    }

    /** Builds the activity that `from` asked Android to start, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a button of the latest alert; Android runs its listener from the main looper. */
    protected static void clickAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, String id) {
        return (V) activity.findViewById(MethodDef.getId(activity, id));
    }

    protected static void type(Activity activity, String id, String text) {
        EditText editText = view(activity, id);
        editText.setText(text);
    }

    /** Waits for the latest dialog to show; the SDK may show it from an entry point's own thread. */
    protected static Dialog awaitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** A Taiwan mobile number that the shared stand-in has not seen yet. */
    protected static String newPhone() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return String.format("09%08d", System.currentTimeMillis() % 100000000L);
    }

    /** Registers a new phone account at the stand-in through the SDK's own calls. */
    protected String registerAccount(String password) {
        String phone = newPhone();
        AtomicReference<ResponseData> result = new AtomicReference<>();
        WayiLibManager.sendRegisterSms(unity, phone, "886", listener(result));
        waitFor(() -> result.get() != null);
        assertEquals(1, result.getAndSet(null).code);
        WayiLibManager.registerWayiAccount(unity, phone, "886", StandIn.smsCode(phone), password, listener(result));
        waitFor(() -> result.get() != null);
        assertEquals(1, result.get().code);
        return phone;
    }

    protected static CallbackListener.OnCallbackListener listener(AtomicReference<ResponseData> result) {
        return new CallbackListener.OnCallbackListener() {
            @Override
            public void success(ResponseData responseData) {
                result.set(responseData);
            }

            @Override
            public void failure(ResponseData responseData) {
                result.set(responseData);
            }
        };
    }
}
