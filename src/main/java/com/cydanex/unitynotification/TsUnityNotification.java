/*
 * Schedules local notifications from Unity and posts them when they fall due. Static setters hold
 * the style and the activity to open. SetNotification copies those values, with the text, into an
 * Intent for this receiver, wraps it in a broadcast PendingIntent keyed by id, and hands it to
 * AlarmManager. When the alarm fires, onReceive rebuilds a NotificationCompat builder from the
 * extras and posts it. For a nonzero group id it also posts a summary, whose form depends on the
 * SDK level. The style fields are read only at scheduling time, so a later SetStyle does not
 * change alarms already set.
 */
package com.cydanex.unitynotification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class TsUnityNotification extends BroadcastReceiver {

	/**
	 * Group key built from the group id, e.g. group 3 gives "_tsgroup_id_3"; notifications with
	 * equal keys are grouped together.
	 */
	private static final String STR_FORMAT_GroupName = "_tsgroup_id_%d";

	/**
	 * Resolved with Class.forName when the notification is built, giving the activity that a tap
	 * on the notification opens.
	 */
	private static String m_UnityMainActivityName = "com.unity3d.player.UnityPlayerNativeActivity"; // UnityPlayerNativeActivity
    private static String m_IconLarge = "app_icon";
    private static String m_IconSmall = "app_icon";
    private static String m_SoundName = "";
    private static boolean m_EnableVibrate = true;
    private static boolean m_EnableSound = true;

    /**
     * Fetched lazily from the current Unity activity, so the first call needs that activity to
     * exist.
     */
    private static AlarmManager m_AlarmMgr = null;
    
    private static AlarmManager getAlarmMgr(){
    	if(null == m_AlarmMgr){
    		m_AlarmMgr = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
    	}
    	return m_AlarmMgr;
    }
    
    /**
     * The system creates the receiver through this public no-argument constructor when the alarm
     * broadcast arrives.
     */
    public TsUnityNotification(){
    }
    
    /**
     * API 23 is the first level where NotificationManager.getActiveNotifications exists, which the
     * stacked summary in onReceive needs.
     */
    public static boolean IsSupportedStackNotification(){
    	return (23 <= android.os.Build.VERSION.SDK_INT);
    }

    /**
     * InboxStyle expanded notifications need API 16 or later.
     */
    public static boolean IsSupportedInboxStyle(){
    	return (16 <= android.os.Build.VERSION.SDK_INT);
    }

    /**
     * Any nonzero value enables vibration or sound; zero disables it.
     */
    public static void SetStyle(String largeicon, String smallicon, String soundName, int enableVibrate, int enableSound){
        m_IconLarge = largeicon;
        m_IconSmall = smallicon;
        m_SoundName = soundName;
        m_EnableVibrate = (0 != enableVibrate);
        m_EnableSound = (0 != enableSound);
    }

    public static void SetMainActivityClassName(String classname){
    	m_UnityMainActivityName = classname;
    }
    
    public static void SetNotification(int groupid, int id, long delay, String title, String message, String ticker){
    	Activity curActivity = UnityPlayer.currentActivity;
    	Intent intent = new Intent(curActivity, TsUnityNotification.class);
    	intent.putExtra("ticker",  ticker);
    	intent.putExtra("title",   title);
    	intent.putExtra("message", message);
    	intent.putExtra("id",	   id);
        intent.putExtra("group_id",	   groupid);
    	intent.putExtra("sound", 	m_EnableSound);
    	intent.putExtra("vibrate", 	m_EnableVibrate);
    	intent.putExtra("l_icon", 	m_IconLarge);
    	intent.putExtra("s_icon", 	m_IconSmall);
    	intent.putExtra("activity", m_UnityMainActivityName);
    	intent.putExtra("soundName", m_SoundName);

        // The notification id is the request code, and FLAG_UPDATE_CURRENT swaps in the new
        // extras. Scheduling the same id again therefore reuses this PendingIntent, and
        // AlarmManager.set replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(curActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Delay is in milliseconds from now, e.g. 60000 fires one minute later, waking the device
        // if needed.
        getAlarmMgr().set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + delay), pendingIntent);
    }

    /**
     * Reads back the extras that SetNotification stored; missing booleans default to false and a
     * missing group id to 0.
     */
    NotificationCompat.Builder getCompatBuilder(Context context, Intent intent){
    	
    	String ticker = intent.getStringExtra("ticker");
        String title = intent.getStringExtra("title");
        String s_icon = intent.getStringExtra("s_icon");
        String l_icon = intent.getStringExtra("l_icon");
        String unityclass_name = intent.getStringExtra("activity");
        String unitysound_name = intent.getStringExtra("soundName");

        Boolean sound = intent.getBooleanExtra("sound", false);
        Boolean vibrate = intent.getBooleanExtra("vibrate", false);
        String message = intent.getStringExtra("message");
        int groupid = intent.getIntExtra("group_id", 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setGroup(String.format(STR_FORMAT_GroupName, groupid));
        
        try{
            // If the class cannot be loaded, the error is only printed and the notification is
            // posted without a tap action.
            Class<?> clazz = Class.forName(unityclass_name);
            Intent notificationIntent = new Intent(context, clazz);

            // Request code 0 and no flags, so every notification shares one PendingIntent for the
            // activity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            builder.setContentIntent(contentIntent);
        }
        catch(ClassNotFoundException e){
            e.printStackTrace();
        }

        Resources res = context.getResources();
        // A null or empty name leaves the icon unset; names are looked up as drawable resources of
        // this package.
        if(null!=s_icon && 0 < s_icon.length()){
            builder.setSmallIcon(res.getIdentifier(s_icon, "drawable", context.getPackageName()));
        }

        if(null!=l_icon && 0 < l_icon.length()){
            builder.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier(l_icon, "drawable", context.getPackageName())));
        }

        if(null!=ticker && 0 < ticker.length()){
            builder.setTicker(ticker);
        }

        if(sound){
        	if( unitysound_name != null && unitysound_name.length() > 0 ) {
        		Uri urisound = Uri.parse("android.resource://"+context.getPackageName() + "/raw/"+unitysound_name);
        		builder.setSound(urisound);
        	}
        	else {
        		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        	}
        }

        if(vibrate){
        	// The first value is a delay, so the pattern waits one second and then vibrates for
        	// one second.
        	long pattern[] = {1000,1000};
            builder.setVibrate(pattern);
        }
        
        return builder;
    }
    
    public static void CancelNotification(int id){
    	Activity curActivity = UnityPlayer.currentActivity;
    	// PendingIntent matching ignores extras, so an Intent for the same component with the same
    	// request code finds the alarm scheduled under this id. Only the alarm is cancelled, not a
    	// notification already shown.
    	Intent intent = new Intent(curActivity, TsUnityNotification.class);
    	
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(curActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	getAlarmMgr().cancel(pendingIntent);
    }

    @SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent ){
        if(null == context || null == intent){
            return;
        }

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int nNotificationId = intent.getIntExtra("id", 0);
        int nGroupId = intent.getIntExtra("group_id", 0);
        Notification notification;
        NotificationCompat.Builder builder = getCompatBuilder(context, intent);

        // Ungrouped notifications are posted under their own id with no summary.
        if(0 == nGroupId){
        	notification = builder.build();
        	nm.notify(nNotificationId, notification);
        }
        else if(IsSupportedStackNotification()){
            notification = builder.build();
            nm.notify(nNotificationId, notification);
            
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

            ArrayList<StatusBarNotification> activeNotifications = new ArrayList<StatusBarNotification>();
            
            for(StatusBarNotification notifications : nm.getActiveNotifications()){
            	// Only this group's entries count. The summary, posted under the group id, is left
            	// out so it does not list itself.
            	if(notifications.getId() != nGroupId && notification.getGroup().equals(notifications.getNotification().getGroup())){
            		activeNotifications.add(notifications);
            	}
            }
            
            // A summary appears only once the group holds at least two children. It lists each
            // child's ticker and reuses this builder, so its title and text are the newest
            // child's. It is posted under the group id.
            if(1 < activeNotifications.size()){
            	for(StatusBarNotification notifications : activeNotifications){
            		// notifications posted without a ticker have no ticker text
            		CharSequence tickerText = notifications.getNotification().tickerText;
            		if(null != tickerText){
	                    style.addLine(tickerText.toString());
            		}
            	}
        	
            	builder.setGroupSummary(true);
            	builder.setStyle(style);
            	notification = builder.build();
            	nm.notify(nGroupId, notification);
            }
        }
        else if (IsSupportedInboxStyle()) {
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            String strMsg = intent.getStringExtra("message");
            String[] lines = strMsg.split("\n");
            for(String szLine : lines){
                style.addLine(szLine);
            }
            builder.setGroupSummary(true);
            builder.setStyle(style);
            notification = builder.build();
            nm.notify(nGroupId, notification);
        }
        else{
            // Below API 16 the plain notification takes the group id, so each new one in a group
            // replaces the previous one.
            notification = builder.build();
            nm.notify(nGroupId, notification);
        }
    }
}
