/*
 * Robolectric tests that drive EventReceiver by broadcasting the alarm action with type, hour,
 * min, day, id, title and content extras. Each test then checks the notification posted under id
 * 7, the alarms left in AlarmManager, or the activity the notification starts. setUp marks this
 * app's process as cached so notices are expected by default, and setImportance changes that to
 * test the foreground rule. Every broadcast has to be followed by idling the main looper before
 * anything is read.
 */
package com.belreza.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverTest {

	/**
	 * Every broadcast and every PendingIntent in the cancel test uses this action, and the cancel
	 * test tells the receiver's alarms apart from others by it.
	 */
	private static final String ACTION = "game.ACTION_EVENT_ALARM_RXSJ";

	private Application app;
	private NotificationManager notices;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cached importance makes isAppOnForeground false, so notices are posted unless a test
		// overrides the importance.
		setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
	}

	private void setImportance(int importance) {
		// The process name is the package name so this entry stands for this app in the shadow's
		// process list, which replaces any other.
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		info.importance = importance;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(info));
	}

	/** Sends the alarm broadcast and returns the notification then posted under id 7, or null. */
	private Notification alarm(int type, int hour, int min, int day) {
		// Clearing first means a null from getNotification(7) reflects this broadcast only, not
		// one left by an earlier call.
		notices.cancelAll();
		app.sendBroadcast(new Intent(ACTION).putExtra("type", type).putExtra("hour", hour)
				.putExtra("min", min).putExtra("day", day).putExtra("id", 7)
				.putExtra("title", "Boss").putExtra("content", "The boss is up"));
		// sendBroadcast only queues delivery; idling the main looper runs onReceive before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notices).getNotification(7);
	}

	private Notification alarm(int type, int day) {
		return alarm(type, 0, 0, day);
	}

	@Test
	public void timedNoticeIsPostedWithIdTitleAndContent() {
		Notification n = alarm(3, 0);
		assertNotNull(n);
		assertEquals("Boss", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The boss is up", n.extras.getString(Notification.EXTRA_TEXT));
		// The posted small icon must resolve to a real drawable, not just an id.
		assertNotNull(n.getSmallIcon().loadDrawable(app));
		assertEquals(1, shadowOf(notices).size());
	}

	@Test
	public void typesFilterByTimeWeekdayAndDayOfMonth() {
		Calendar now = Calendar.getInstance();
		// Type 1 posts only when hour and min match the current time: at 14:30, (14, 30) posts and
		// (15, 30), an hour later, posts nothing.
		assertNotNull(alarm(1, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 60);
		assertNull(alarm(1, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 0));

		// DAY_OF_WEEK runs from 1 for Sunday to 7, so minus one gives 0 to 6. On a Wednesday (4)
		// day 3 posts and day 4 does not; on a Saturday the wrap gives 0.
		int weekday = now.get(Calendar.DAY_OF_WEEK) - 1;
		assertNotNull(alarm(2, weekday));
		assertNull(alarm(2, (weekday + 1) % 7));

		assertNotNull(alarm(5, now.get(Calendar.DAY_OF_MONTH)));
		// Day of month is never 0, so type 5 with day 0 must post nothing.
		assertNull(alarm(5, 0));

		// With day 0, types 6 and 9 are still expected to post.
		assertNotNull(alarm(6, 0));
		assertNotNull(alarm(9, 0));
	}

	@Test
	public void cancelDailyNoticeCancelsAlarmsOneToThreeAndStillPosts() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Request codes 1, 2 and 3 should be cancelled by type 4; code 8 has the same action and
		// must survive.
		for (int code : new int[] {1, 2, 3, 8}) {
			alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000,
					PendingIntent.getBroadcast(app, code, new Intent(ACTION), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// This has the same request code 1 but a different action, so it is a distinct
		// PendingIntent and must survive too.
		alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(app, 1, new Intent("other.ACTION"), PendingIntent.FLAG_UPDATE_CURRENT));

		assertNotNull(alarm(4, 0));

		List<ScheduledAlarm> left = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, left.size());
		for (ScheduledAlarm a : left) {
			Intent saved = shadowOf(a.operation).getSavedIntent();
			// Each of the two survivors is either code 8 or the other action.
			assertTrue(shadowOf(a.operation).getRequestCode() == 8 || !ACTION.equals(saved.getAction()));
		}
	}

	@Test
	public void foregroundOrVisibleAppGetsNoNotice() {
		// A directly built instance is used only to call isAppOnForeground; the broadcasts are
		// handled by the instance Android creates.
		EventReceiver receiver = new EventReceiver();
		for (int importance : new int[] {RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
				RunningAppProcessInfo.IMPORTANCE_VISIBLE}) {
			setImportance(importance);
			assertTrue(receiver.isAppOnForeground(app));
			assertNull(alarm(3, 0));
		}
		// Service importance counts as not in the foreground.
		setImportance(RunningAppProcessInfo.IMPORTANCE_SERVICE);
		assertFalse(receiver.isAppOnForeground(app));
	}

	@Test
	public void noticeOpensTheGame() throws Exception {
		// The notice must exist, and sending its content intent and idling records the started
		// activity.
		alarm(3, 0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SSJPlatformFnActivity.class.getName(), started.getComponent().getClassName());
	}
}
