/*
 * Drives the SDK the way a Unity game would. StandIn.start comes first, and then a bare test
 * activity becomes UnityPlayer.currentActivity before Init and Login are called. The screen that
 * Login asks for is built by hand from the intent recorded on that activity. The quick-login tap
 * and the negative button of its alert then run a login, and the loop pumps the main looper until
 * the start screen finishes.
 */
package com.velnotro.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velnotro.wayisdkui.login.StartActivity;
import com.velnotro.wayisdkui.model.MethodDef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;

/**
 * Does Unity's part, under Robolectric: run with `mvn test -Dtest=UnityHostExample`. The stand-in
 * UnityPlayer prints each message that Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void initThenQuickLogin() throws Exception {
        StandIn.start("2001", "game-secret");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before any WayiUnityInterface call, so the screens those calls start are recorded on
        // this activity and can be read back with shadowOf(game).
        UnityPlayer.currentActivity = game;

        WayiUnityInterface.Init("{\"appId\":\"2001\",\"appSecret\":\"game-secret\",\"enableLoginType\":\"15\"}");
        WayiUnityInterface.Login("{}");

        // Android would start the screen that Login asked for
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        start.findViewById(MethodDef.getId(start, "btnQuickLogin")).performClick();
        // LoginScreensTest.quickLogin takes this same step before it waits for a login to reach
        // Unity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Idling runs whatever has been posted to the main looper. The loop repeats with a 10 ms
        // sleep, at most 1000 times (about ten seconds), until the start screen is finishing.
        for (int i = 0; i < 1000 && !start.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
