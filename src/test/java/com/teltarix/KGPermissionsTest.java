/*
 * Tests KGPermissions' check and request entry points by reading their answers from
 * UnityPlayer.messages. Each call answers with one reply string carrying its txNo and a boolean
 * result. Invalid input answers before the call returns, while valid calls answer later, so the
 * helpers idle the main looper and poll. Requests are driven by finding the headless fragment and
 * calling its result callback as Android would.
 */
package com.teltarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KGPermissionsTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    private String awaitReply() throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about 5 seconds, running queued main-thread work in
        // each round.
        for (int i = 0; i < 500 && UnityPlayer.messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one reply is expected per call; a second one would fail here.
        assertEquals(1, UnityPlayer.messages.size());
        return UnityPlayer.messages.remove(0);
    }

    private static String reply(long txNo, boolean result) {
        // For example, reply(3, true) gives
        // ZinnySDK|onReceiveMessage|["checkPermissions",{"txNo":3},{"result":true}]; requests are
        // answered under the same checkPermissions label.
        return "ZinnySDK|onReceiveMessage|[\"checkPermissions\",{\"txNo\":" + txNo + "},{\"result\":" + result + "}]";
    }

    @Test
    public void checkPermissionsAnswersWhetherEveryIdIsGranted() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        KGPermissions.checkPermissions(activity, "[\"" + CAMERA + "\"]", 3);
        assertEquals(reply(3, true), awaitReply());

        // A plain id is one id, not a JSON array
        KGPermissions.checkPermissions(activity, CAMERA, 4);
        assertEquals(reply(4, true), awaitReply());

        // AUDIO is not granted, so the pair answers false even though CAMERA is granted.
        KGPermissions.checkPermissions(activity, "[\"" + CAMERA + "\",\"" + AUDIO + "\"]", 5);
        assertEquals(reply(5, false), awaitReply());
    }

    @Test
    public void nullActivityOrEmptyIdsAnswerFalseAtOnce() {
        KGPermissions.checkPermissions(null, CAMERA, 1);
        KGPermissions.checkPermissions(activity, "", 2);
        KGPermissions.requestPermissions(null, CAMERA, 3);
        KGPermissions.requestPermissions(activity, "", 4);
        // No waiting is needed here: these four replies are already recorded, in call order.
        assertEquals(java.util.Arrays.asList(reply(1, false), reply(2, false), reply(3, false), reply(4, false)),
                UnityPlayer.messages);
    }

    private Fragment awaitRequest(String... expected) throws InterruptedException {
        Fragment fragment = null;
        for (int i = 0; i < 500 && fragment == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The tag matches PermissionManager's FRAGMENT_TAG.
            fragment = activity.getFragmentManager().findFragmentByTag("KGPermissionsRequest");
            Thread.sleep(10);
        }
        assertNotNull("the user was asked", fragment);
        // The fragment asks Android, which would show the user the request for these
        String[] asked = shadowOf(activity).getNextStartedActivity().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(java.util.Arrays.asList(expected), java.util.Arrays.asList(asked));
        return fragment;
    }

    @Test
    public void requestPermissionsAsksForTheMissingOnesAndWaitsForTheAnswer() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        KGPermissions.requestPermissions(activity, "[\"" + CAMERA + "\",\"" + AUDIO + "\"]", 8);
        // Only the denied AUDIO is asked for, because CAMERA was granted above.
        Fragment fragment = awaitRequest(AUDIO);
        // No reply has arrived yet, because the request is still waiting for the answer.
        assertEquals(0, UnityPlayer.messages.size());

        // The grant must come before the callback, because the reply re-checks the permissions
        // rather than reading grantResults.
        shadowOf(activity.getApplication()).grantPermissions(AUDIO);
        // 0x4b47 is PermissionManager's REQUEST_CODE; any other code would not release the waiting
        // call.
        fragment.onRequestPermissionsResult(0x4b47, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(reply(8, true), awaitReply());
    }

    @Test
    public void requestPermissionsAnswersFalseWhenTheUserDenies() throws Exception {
        KGPermissions.requestPermissions(activity, AUDIO, 9);
        Fragment fragment = awaitRequest(AUDIO);
        // Nothing was granted, so the re-check answers false.
        fragment.onRequestPermissionsResult(0x4b47, new String[]{AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(reply(9, false), awaitReply());
    }
}
