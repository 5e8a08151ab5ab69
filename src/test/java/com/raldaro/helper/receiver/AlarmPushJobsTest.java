/*
 * Checks alarm scheduling and the two push paths, Getui broadcasts and Xiaomi pass-through
 * messages, for one signed-in user. The alarm test stores two orders, a secretary note and a
 * contact birthday, and runs the alarm service's start command. It fires every scheduled
 * PendingIntent and reads the notifications that result. It then turns booking reminders off in
 * the settings screen and clears the user to see where a notification leads. The push tests send
 * JSON payloads the way each SDK's receiver gets them, then check the database, the alarms kept
 * per order, the user fields and the latest toast. State is shared through MyApplication's
 * context, the DatabaseHelper instance and Constant's user.
 */
package com.raldaro.helper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.ActivityManager;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.activity.mine.SettingOrderAlarmActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;

import com.igexin.sdk.PushManager;
import com.raldaro.helper.R;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AlarmPushJobsTest extends AppTestCase {

	private static Context context() {
		return MyApplication.getContext();
	}

	/**
	 * Lists every notification posted so far, as the NotificationManager shadow records them;
	 * cancelAll empties this list.
	 */
	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// job 51
	@Test
	public void alarmsAreScheduledAndFiredAsNotifications() throws Exception {
		logIn("13800000001");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Tomorrow's date keeps the first booking and the note in the future, so they can get
		// alarms.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		OrderInfoBean order = new OrderInfoBean();
		order.uid = "1001";
		order.orderid = "20001";
		order.name = "张先生";
		order.date = tomorrow;
		order.time = "20:00";
		order.type = "1";
		DatabaseHelper db = DatabaseHelper.getInstance();
		db.addOrder(order);
		order.date = DateUtils.getNowDateShort();
		order.time = "00:05";
		db.addOrder(order); // already past: no alarm
		db.save(new SecretaryBean("s1", "1001", tomorrow, "带酒", 0, "20:00", "1"));
		SystemContactBean friend = new SystemContactBean();
		friend.setDesplayName("小张");
		friend.setDatetype(1);
		// Today's month and day with year 1990 put the birthday today; the age expected below is
		// this year minus 1990.
		friend.setTimebucket("1990-" + DateUtils.getNowDateShort("MM-dd"));
		db.save(friend);
		// These preferences, together with the stored data, are what the count of five alarms
		// below depends on.
		Utils.savePre(context(), "setting_secret", "remind_days", "0");
		Utils.savePre(context(), "setting_secret", "record", "23:59");
		Utils.savePre(context(), "setting_order", "record", "15,30");
		// Runs the service's start command once so it schedules from the data stored above.
		bindAlarmService().startCommand(0, 1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		List<String> actions = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
			// Each alarm's action is noted first, then its PendingIntent is sent as the alarm
			// would send it; the idle that follows lets the posted work finish.
			alarm.operation.send();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Five alarms in total; only three distinct actions are checked by name.
		assertEquals(5, actions.size());
		assertTrue(actions.containsAll(List.of("ALARM_RESERVE", "ALARM_LABLE", "ALARM_BIRTHDAY")));
		List<String> texts = new ArrayList<>();
		for (Notification n : notifications()) {
			texts.add(shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
			// While a user is signed in, every notification is expected to open MainActivity.
			assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		assertTrue(texts.containsAll(List.of("客户定台提醒!|张先生的定台时间: 20:00 已经快到了!", "便签提醒|时间: 20:00  内容:带酒",
				"生日提醒|亲~ 今天是小张" + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁生日")));
		Activity settings = Robolectric.buildActivity(SettingOrderAlarmActivity.class).setup().get(); // job 50: 不提醒
		settings.findViewById(R.id.cb_unremind).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settings.findViewById(R.id.tv_right).performClick();
		// Ticking 不提醒 and saving brings the alarms down from five to three.
		assertEquals(3, alarms.getScheduledAlarms().size()); // no booking alarm left
		Constant.setUser(null);
		((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// Notifications were cleared just before, so get(0) below is the one this alarm posts with
		// no user set, expected to lead to IndexActivity.
		alarms.getScheduledAlarms().get(0).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IndexActivity.class.getName(), shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** The app as a push finds it: signed in, the main screen with its order list; the mine tab not opened yet. */
	private static MainActivity startMain() {
		logIn("13800000001");
		bindAlarmService();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Whether a booking alarm is set for the order. */
	private static boolean alarmFor(String orderid) {
		// Scans every scheduled alarm for an OrderInfoBean extra with that orderid; alarms without
		// that extra give null and are skipped.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			OrderInfoBean b = (OrderInfoBean) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("orderInfoBean");
			if (b != null && orderid.equals(b.orderid)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the mine tab, whose handler tells of later workplace updates. */
	private static void openMine(MainActivity main) {
		main.findViewById(R.id.relative_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Broadcasts an intent shaped like the Getui SDK's, with an action code and client, task and
	 * message ids. The payload is added as bytes only when given, and the idle lets the receiver
	 * finish before the caller checks.
	 */
	private static void getui(int action, String payload) {
		Intent intent = new Intent("com.igexin.sdk.action.APPID_PLACEHOLDER").putExtra("action", action)
				.putExtra("clientid", "cid").putExtra("taskid", "t1").putExtra("messageid", "m1");
		if (payload != null) {
			intent.putExtra("payload", payload.getBytes());
		}
		context().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The tests treat result 1 as a new booking with one goods line and result 5 as a bar binding;
	 * result 2, used inline below, removes an order.
	 */
	private static final String ORDER = "{\"result\":\"1\",\"orderid\":\"20001\",\"name\":\"张先生\",\"date\":\"2030-01-02\",\"time\":\"20:00\",\"mycar\":[{\"name\":\"啤酒\",\"num\":\"2\"}]}";
	private static final String BAR = "{\"result\":\"5\",\"exam\":\"1\",\"barname\":\"月光酒吧\",\"level\":\"2\",\"jobname\":\"经理\"}";

	// job 52
	@Test
	public void getuiPushBindsAliasAndKeepsOrders() throws Exception {
		MainActivity main = startMain();
		ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(context().getPackageName(), 1, null);
		app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE; // in the background, kept alive by its service
		// The ActivityManager shadow is given one process for this package, so code that reads the
		// running processes sees the app in the background.
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
		// Action 10002 carries the client id; the unbind that follows succeeds only if this push
		// bound the alias 1001.
		getui(10002, null);
		assertTrue(PushManager.getInstance().unBindAlias(context(), "1001", false));
		getui(10001, ORDER);
		getui(10001, ORDER); // already stored: kept once, told once
		DatabaseHelper db = DatabaseHelper.getInstance();
		// The payload has no uid, so the stored order takes the signed-in user's 1001.
		assertEquals("1001", db.findOrderByOrderid("20001").uid);
		assertEquals(1, db.getAllGoodsOrder("20001").size());
		assertEquals(1, notifications().size());
		// Two identical pushes give one notification naming the customer, date and time.
		assertEquals("张先生预订了  2030-01-02  20:00的订台", shadowOf(notifications().get(0)).getContentText());
		assertTrue(alarmFor("20001"));
		// Result 2 removes both the order and its booking alarm.
		getui(10001, "{\"result\":\"2\",\"orderid\":\"20001\"}");
		assertEquals(null, db.findOrderByOrderid("20001"));
		assertFalse(alarmFor("20001"));
		getui(10001, BAR); // the mine tab not opened yet
		openMine(main);
		getui(10001, BAR);
		// Work, level and jobname take barname, level and jobname from the BAR payload.
		assertEquals("月光酒吧|2|经理", Constant.getUser().work + "|" + Constant.getUser().level + "|" + Constant.getUser().jobname);
		assertEquals("绑定酒吧成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends a pass-through MiPushMessage under key_message in the broadcast Xiaomi's receiver
	 * listens for, then idles the main looper.
	 */
	private static void mi(String content) {
		MiPushMessage message = new MiPushMessage();
		message.setContent(content);
		message.setPassThrough(1);
		context().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("key_message", message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// job 53
	@Test
	public void xiaomiPushUpdatesUserAndStoresOrders() throws Exception {
		MainActivity main = startMain();
		Constant.setUser(null); // the app started again by a push, before its sign-in
		mi(BAR);
		// Order 20002 arrives while no user is set and is still stored under uid 1001.
		mi(ORDER.replace("20001", "20002"));
		DatabaseHelper db = DatabaseHelper.getInstance();
		assertEquals("1001", db.findOrderByOrderid("20002").uid);
		assertTrue(alarmFor("20002")); // reset by the receiver itself: no list to refresh yet
		logIn("13800000001");
		mi(ORDER);
		assertEquals("1001", db.findOrderByOrderid("20001").uid);
		assertEquals(1, db.getAllGoodsOrder("20001").size());
		assertTrue(alarmFor("20001"));
		mi("{\"result\":\"2\",\"orderid\":\"20001\"}");
		assertEquals(null, db.findOrderByOrderid("20001"));
		assertFalse(alarmFor("20001"));
		// An empty string and an empty JSON object are expected to change nothing the later checks
		// see.
		mi(""); // nothing to do
		mi("{}");
		mi(BAR); // the mine tab not opened yet
		openMine(main);
		mi(BAR);
		// Only work and level are checked on this path.
		assertEquals("月光酒吧|2", Constant.getUser().work + "|" + Constant.getUser().level);
		assertEquals("绑定酒吧成功", ShadowToast.getTextOfLatestToast());
	}
}
