/*
 * Tests TsUnityNotification under Robolectric by scheduling notifications, firing their alarms by
 * hand and inspecting what the NotificationManager shadow records. setUp gives each test a fresh
 * activity, clears the class's cached alarm manager, and sets the style and the main activity
 * class. fireNextAlarm then does what Android's alarm delivery would do.
 */
package com.cydanex.unitynotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TsUnityNotificationTest {
    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The alarm manager is cached from the first activity; each test has a new application
        Field cached = TsUnityNotification.class.getDeclaredField("m_AlarmMgr");
        cached.setAccessible(true);
        cached.set(null, null);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The trailing 1, 1 turn sound and vibration on, which the first test asserts; the group
        // test passes 0, 0 to turn them off.
        TsUnityNotification.SetStyle("app_icon", "app_icon", "", 1, 1);
        TsUnityNotification.SetMainActivityClassName(Activity.class.getName());
    }

    /** Fires the alarm that is due next, as Android would. */
    private void fireNextAlarm() {
        // getNextScheduledAlarm removes the alarm from the shadow's list, unlike
        // peekNextScheduledAlarm, so successive calls fire alarms in turn.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The PendingIntent's saved intent goes straight to onReceive, as the alarm would deliver
        // it.
        new TsUnityNotification().onReceive(activity, intent);
    }

    @Test
    public void alarmPostsTheNotificationThatWasSet() {
        long before = System.currentTimeMillis();
        // The arguments are group 0, notification id 11, a 60000 ms delay, and then the title,
        // text and ticker.
        TsUnityNotification.SetNotification(0, 11, 60000, "標題", "內文", "跑馬燈");
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= before + 60000);

        fireNextAlarm();
        Notification posted = shadowOf(notifications).getNotification(11);
        assertEquals("標題", shadowOf(posted).getContentTitle().toString());
        assertEquals("內文", shadowOf(posted).getContentText().toString());
        assertEquals("跑馬燈", posted.tickerText.toString());
        // Group 0 still yields the group key _tsgroup_id_0.
        assertEquals("_tsgroup_id_0", posted.getGroup());
        assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
                posted.getSmallIcon().getResId());
        assertTrue(posted.vibrate.length == 2);
        assertNotNull(posted.sound);
        assertNotNull(posted.contentIntent);
    }

    @Test
    public void secondNotificationOfAGroupPostsASummaryListingTheTickers() {
        TsUnityNotification.SetNotification(0, 20, 500, "O", "o", "ungrouped");
        fireNextAlarm();
        // Sound and vibration are switched off before the group-7 entries, which is checked on id
        // 22 below.
        TsUnityNotification.SetStyle("app_icon", "app_icon", "", 0, 0);
        TsUnityNotification.SetNotification(7, 21, 1000, "A", "a", "first");
        fireNextAlarm();
        assertNull("one entry of its own group gets no summary", shadowOf(notifications).getNotification(7));

        TsUnityNotification.SetNotification(7, 22, 2000, "B", "b", "second");
        fireNextAlarm();
        // The summary is posted with the group number 7 as its notification id.
        Notification summary = shadowOf(notifications).getNotification(7);
        assertNotNull(summary);
        assertEquals("_tsgroup_id_7", summary.getGroup());
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        CharSequence[] lines = summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // There are two lines, one per group-7 ticker; the group-0 entry posted earlier is not
        // counted.
        assertEquals(2, lines.length);
        assertNull("sound off", shadowOf(notifications).getNotification(22).sound);
        assertNull("vibration off", shadowOf(notifications).getNotification(22).vibrate);
    }

    @Test
    public void cancelNotificationRemovesTheAlarm() {
        TsUnityNotification.SetNotification(0, 31, 5000, "T", "t", "k");
        TsUnityNotification.SetNotification(0, 32, 5000, "U", "u", "l");
        assertEquals(2, alarms.getScheduledAlarms().size());

        TsUnityNotification.CancelNotification(31);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm's PendingIntent request code is the notification id, so the remaining alarm
        // belongs to 32.
        assertEquals(32, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }
}
