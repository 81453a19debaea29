/*
 * Receives scheduled reminder broadcasts, filters each by its "type" extra against the current
 * clock, and posts a status-bar notification that opens SSJPlatformFnActivity. onReceive drops
 * reminders whose stored hour/minute, weekday or day of month does not match now, then hands
 * title, content and id to notification, which itself gives up while the app is in the foreground.
 * Type 4 first cancels the daily alarms through CancelDayNotice and then still notifies.
 */
package com.belreza.union;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.rxsjus.union.R;
import com.ssj.ssjsdklib.SDKDebug;

import java.util.Calendar;
import java.util.List;

public class EventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SDKDebug.Log("2" + "EventReceiver.onReceive(XXXXXXXX)" + intent.getAction());
		// A missing "type" reads as 0; every type other than 1, 2 and 5 passes the filter
		// unchanged, and type 1 also passes the weekday and month checks once its time check
		// holds.
		int type = intent.getIntExtra("type", 0);
		if ( type != 4 ) {
			final long time = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(time);
	        if ( type == 1 ) {
	        	// Times are compared as minutes since midnight: hour 20, min 0 gives 1200, and a
	        	// receipt at 20:15 gives 1215, a gap of 15, so no notification is shown.
	        	int time1 = 60 * intent.getIntExtra("hour", 0) + intent.getIntExtra("min", 0);
	        	int time2 = 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
	        	if ( Math.abs(time1-time2) > 10 ) { // 超过误差时间
	        		SDKDebug.Log("误差超过10分钟不弹提示 time1=" + time1 + " time2=" + time2 );
	        		return;
	        	}
	        }
	    	if ( type == 3 || type == 6 ) {
	    		// 每日不过滤
	    	} else if ( type == 2 ) {
	    		// Calendar.DAY_OF_WEEK counts Sunday as 1, so the stored day is zero-based from
	    		// Sunday: day 3 becomes 4 and only matches on Wednesday.
	    		if ( (intent.getIntExtra("day", 0) + 1) != calendar.get(Calendar.DAY_OF_WEEK) ) { // 不是当天
	    			return;
	    		}
	    	} else if ( type == 5 ) {
	    		// Here the stored day is compared directly with the 1-based day of month, so day
	    		// 15 fires only on the 15th.
	    		if ( intent.getIntExtra("day", 0) != calendar.get(Calendar.DAY_OF_MONTH) ) {
	    			return;
	    		}
	    	}
		} else {
			// Type 4 skips every time filter; after the alarms are cancelled the notification
			// below is still posted.
			CancelDayNotice(context);
		}
		// A missing "id" becomes 0, and posting again with an id already shown replaces that
		// notification rather than adding a second one.
		notification(intent.getIntExtra("id", 0), context, intent.getStringExtra("title"), intent.getStringExtra("content"));
	}
	
	public void OnTestNotice(Context context) {
	}
	
	/**
	 * Only the first running process whose name equals the package name is checked, and the app
	 * counts as in the foreground when that process is foreground or visible; with no such process
	 * the result is false.
	 */
	public boolean isAppOnForeground(Context context) {  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
        String packageName = context.getPackageName();  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();    
        if (appProcesses == null)    
            return false;  
       boolean onForeground = false;
        for (RunningAppProcessInfo appProcess : appProcesses) {    
            // The name of the process that this object is associated with.    
            if (appProcess.processName.equals(packageName)) {    
                onForeground = appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                break;    
            }    
        }    
        SDKDebug.Log("应用是否在前台：" + onForeground);
        return onForeground;    
    }  
	
	// 通知
	private void notification(int id, Context context, String title, String content) {
		if ( isAppOnForeground(context) ) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(context, SSJPlatformFnActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with no flags gives every notification the same PendingIntent, which
		// opens the launcher activity and brings an existing task forward.
		final PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
				notificationIntent, 0);
		
		NotificationCompat.Builder b = new NotificationCompat.Builder(context.getApplicationContext());
		
		b.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(content)
				.setSmallIcon(R.drawable.ic_notify)
				.setWhen(System.currentTimeMillis()).setDefaults(
						Notification.DEFAULT_ALL);
		
		notificationManager.notify(id, b.build());
	}
	
	// 定时器
	private void CancelDayNotice(Context context) {
		AlarmManager alarmMgr;
		PendingIntent pendingIntent;
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent("game.ACTION_EVENT_ALARM_RXSJ");
		// AlarmManager.cancel matches a PendingIntent by action and request code, ignoring extras,
		// so rebuilding the broadcast with codes 1, 2 and 3 clears the three alarms registered
		// under this action.
		pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendingIntent);
		pendingIntent = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendingIntent);
		pendingIntent = PendingIntent.getBroadcast(context, 3, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendingIntent);
		SDKDebug.Log("CancelDayNotice()" + " 取消每日提示");
	}
}
