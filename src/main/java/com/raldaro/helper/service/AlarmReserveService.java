/*
 * Schedules exact-time broadcasts to AlarmReserveReceiver through AlarmManager, in three kinds:
 * reminders before the user's orders, contact birthday reminders and reminders for secretary label
 * entries. On the first start command it reads the uid, loads all three lists from the xUtils
 * database and sets every alarm that is not in the past; later start commands skip this. Each init
 * method draws request codes from its own range (orders from 0, birthdays from 100000, labels from
 * 300000) and records each PendingIntent in the map of its kind. Bound clients use AlarmBinder to
 * cancel one kind and rebuild it from fresh rows. When the task is removed, the service has
 * AlarmManager start it again about one second later.
 */
package com.raldaro.helper.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.receiver.AlarmReserveReceiver;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.view.LunarSolarConverter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 闹钟服务
 */
public class AlarmReserveService extends Service {
	private String TAG = "AlarmReserveService";

	/**
	 * Each of the three maps holds the PendingIntents set by this service instance, keyed one
	 * above each alarm's request code; the cancel methods walk their values.
	 */
	Map<Integer, PendingIntent> orderHashMap;//订台
	Map<Integer, PendingIntent> secretaryBirthdayHashMap;//生日
	Map<Integer, PendingIntent> secretaryLableHashMap;//标签

	private Handler mHandler;
	private AlarmManager mAlarmManager;
	private DbUtils mDbUtils;
	/**
	 * Set only after all three lists have loaded and been scheduled; a DbException leaves it
	 * false, so the next start command tries the whole setup again.
	 */
	private boolean isInitialize;
	/**
	 * Reposts itself on mHandler every 8 seconds and does nothing else; each start command posts
	 * it once more, 6 seconds later.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mHandler.postDelayed(this, 8000);
		}
	};
	private String uid;

	@Override
	public void onCreate() {
		AbLogUtils.i(TAG, "onCreate");
		mDbUtils = DatabaseHelper.getInstance().getDb();
		// Created in onCreate, so it posts to the main thread that runs the service callbacks.
		mHandler = new Handler();
		orderHashMap = new HashMap<Integer, PendingIntent>();
		secretaryBirthdayHashMap = new HashMap<Integer, PendingIntent>();
		secretaryLableHashMap = new HashMap<Integer, PendingIntent>();
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mHandler.postDelayed(mRunnable, 6000);
		if (!isInitialize) {
			AbLogUtils.i(TAG, "首次使用开启闹钟");
			List<OrderInfoBean> orderInfoBeans;
			List<SystemContactBean> secretaryBirthdayBeans;
			List<SecretaryBean> secretaryLableBeans;
			uid = getSharedPreferences("user", MODE_PRIVATE).getString("uid", "");
			try {
				orderInfoBeans = mDbUtils.findAll(Selector.from(OrderInfoBean.class).where("uid", "==", uid));
				// Only contacts with a timebucket are read; initBirthday still skips every date
				// type other than 1 and 2.
				secretaryBirthdayBeans = mDbUtils.findAll(Selector.from(SystemContactBean.class).where("timebucket", "!=", null));
				secretaryLableBeans = mDbUtils.findAll(Selector.from(SecretaryBean.class));
			} catch (DbException e) {
				e.printStackTrace();
				// Returns before anything is scheduled or isInitialize is set.
				return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
			} 
			initOrder(orderInfoBeans);
			initBirthday(secretaryBirthdayBeans);
			initLable(secretaryLableBeans);
			isInitialize = true;
		}
		return super.onStartCommand(intent, Service.START_REDELIVER_INTENT, startId);
	}

	/**
	 * For each secretary entry, schedules the event time and its lead-time reminders on
	 * repetitiondays + 1 days (i runs from 0 to num inclusive), with the day shifted by i through
	 * DateUtils.aFewDaysAgo. datetime must be "H:mm" and aheadoftime a comma list of codes, or
	 * parseInt throws. The id advances even for code "0" and for past times. Example:
	 * repetitiondays 1 and aheadoftime "1,4" give 2 days of 3 alarms each, with ids 300001 to
	 * 300006.
	 */
	private void initLable(List<SecretaryBean> secretaryLableBeans) {
		int secretaryid = 300000;
		Calendar SecretaryCalenda = Calendar.getInstance();
		for (SecretaryBean secretaryBean : secretaryLableBeans) {
			int num = secretaryBean.getRepetitiondays();
			for (int i = 0; i <= num; i++) {
				Solar solar = DateUtils.toSolar(secretaryBean.getTimebucket());
				solar = DateUtils.aFewDaysAgo(i, solar);
				String[] times = secretaryBean.getDatetime().split(":");
				String[] strings = secretaryBean.getAheadoftime().split(",");
				secretaryid++;
				// Calendar months are zero-based, hence solarMonth - 1. Seconds are zeroed, but
				// the milliseconds left from getInstance remain.
				SecretaryCalenda.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay, Integer.parseInt(times[0]), Integer.parseInt(times[1]), 0);
				setLableAlarm(SecretaryCalenda, secretaryBean, secretaryid);
				for (String string : strings) {
					secretaryid++;
					// Set back to the event time on every pass, so each offset is measured from
					// the event time and not from the previous reminder.
					SecretaryCalenda.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay, Integer.parseInt(times[0]), Integer.parseInt(times[1]), 0);
					Calendar targetCalendar;
					// Codes: "0" means no reminder; "1" to "6" mean 5, 10, 15, 30 or 60 minutes,
					// or one day, before the event; any other code fires at the event time itself.
					if (string.equals("0")) {
						continue;
					} else if (string.equals("1")) {
						targetCalendar = DateUtils.otherMin(SecretaryCalenda, -5);
						setLableAlarm(targetCalendar, secretaryBean, secretaryid);
					} else if (string.equals("2")) {
						targetCalendar = DateUtils.otherMin(SecretaryCalenda, -10);
						setLableAlarm(targetCalendar, secretaryBean, secretaryid);
					} else if (string.equals("3")) {
						targetCalendar = DateUtils.otherMin(SecretaryCalenda, -15);
						setLableAlarm(targetCalendar, secretaryBean, secretaryid);
					} else if (string.equals("4")) {
						targetCalendar = DateUtils.otherMin(SecretaryCalenda, -30);
						setLableAlarm(targetCalendar, secretaryBean, secretaryid);
					} else if (string.equals("5")) {
						targetCalendar = DateUtils.otherMin(SecretaryCalenda, -60);
						setLableAlarm(targetCalendar, secretaryBean, secretaryid);
					} else if (string.equals("6")) {
						targetCalendar = DateUtils.otherMin(SecretaryCalenda, -24 * 60);
						setLableAlarm(targetCalendar, secretaryBean, secretaryid);
					} else {
						setLableAlarm(SecretaryCalenda, secretaryBean, secretaryid);
					}
				}
			}
		}
		AbLogUtils.e(TAG, "所有标签设置完成");
	}

	/**
	 * Sets the alarm only if its time is now or later; earlier times are dropped without a log of
	 * the drop. The increments change only this parameter, so the request code is secretaryid, the
	 * map key is secretaryid + 1, and the caller's counter is unaffected.
	 */
	private void setLableAlarm(Calendar targetCalendar, SecretaryBean secretaryBean, int secretaryid) {
		AbLogUtils.e(TAG, "时间1111:" + new Date(targetCalendar.getTimeInMillis()).toString());
		if (System.currentTimeMillis() - targetCalendar.getTimeInMillis() <= 0) {
			AbLogUtils.e(TAG, "时间2222:" + new Date(targetCalendar.getTimeInMillis()).toString());
			Intent alarmIntent = new Intent(this, AlarmReserveReceiver.class);
			alarmIntent.setAction("ALARM_LABLE");
			alarmIntent.putExtra("secretaryBean", secretaryBean);
			// Each alarm needs its own request code: an equal intent under a reused code gives the
			// same PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extras.
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, secretaryid++, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			secretaryLableHashMap.put(secretaryid++, mPendingIntent);
			mAlarmManager.set(AlarmManager.RTC_WAKEUP, targetCalendar.getTimeInMillis(), mPendingIntent);
			AbLogUtils.e(TAG, "标签设置:" + new Date(targetCalendar.getTimeInMillis()).toString());
		}
	}

	/**
	 * 提醒生日闹钟
	 */
	private void initBirthday(List<SystemContactBean> secretaryBirthdayBeans) {
		// 生日id
		int secretaryid = 100000;
		Calendar SecretaryCalenda = Calendar.getInstance();
		// Today's date as a Solar; every birthday is placed relative to it.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Solar currentSolarDay = new Solar();
		currentSolarDay.solarYear = calendar.get(Calendar.YEAR);
		currentSolarDay.solarMonth = (calendar.get(Calendar.MONTH) + 1);
		currentSolarDay.solarDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 是否开启生日提醒
		String secretaryOpen = Utils.getPreDefault(this, "setting_secret", "cb_remind", "1");
		// 提前几日提醒
		String remind_days = Utils.getPreDefault(this, "setting_secret", "remind_days", "1");
		// remind_days is a comma list of whole days ahead (default "1"), and record is a comma
		// list of "H:mm" times (default "12:00"); non-numeric entries make parseInt throw.
		String[] days = DateUtils.getSplit(remind_days, ",");
		// 提醒时间点
		String secretaryRecord = Utils.getPreDefault(this, "setting_secret", "record", "12:00");
		String[] secretaryRecords = DateUtils.getSplit(secretaryRecord, ",");
		// Nothing is scheduled unless cb_remind is "1". Every pairing of days value, time and
		// contact is tried: remind_days "1,3" and record "9:00,20:00" with 5 contacts try 20
		// alarms.
		if (secretaryOpen.equals("1")) {// 设置
			for (int i = 0; i < days.length; i++) {// 遍历提前天数
				for (int j = 0; j < secretaryRecords.length; j++) {// 遍历提醒时间点
					String[] time = secretaryRecords[j].split(":");
					// 遍历相应的数据
					for (SystemContactBean secretaryBean : secretaryBirthdayBeans) {
						Solar solar;
						// Type 1 is a solar birthday, moved into the current year.
						if (secretaryBean.getDatetype() == 1) {
							solar = DateUtils.toSolar(secretaryBean.getTimebucket());
							solar.solarYear = currentSolarDay.solarYear;
						} else if (secretaryBean.getDatetype() == 2) {
							Lunar originalLunar = DateUtils.toLunar(secretaryBean.getTimebucket());
							Lunar targettLunar = LunarSolarConverter.SolarToLunar(currentSolarDay);
							targettLunar.lunarMonth = originalLunar.lunarMonth;
							targettLunar.lunarDay = originalLunar.lunarDay;
							solar = LunarSolarConverter.LunarToSolar(targettLunar);
						} else {
							continue;
						}
						solar = DateUtils.aFewDaysAgo(-Integer.parseInt(days[i]), solar);
						int year = solar.solarYear;
						int month = solar.solarMonth - 1;
						int day = solar.solarDay;
						int hour = Integer.parseInt(time[0]);
						int minute = Integer.parseInt(time[1]);
						SecretaryCalenda.set(year, month, day, hour, minute, 0);
						AbLogUtils.i(TAG, "11111111:" + year + "-" + month + "-" + day + "  " + hour + ":" + minute);
						// Only times from now on are set; a birthday already past this year gets
						// no alarm for next year here.
						if (System.currentTimeMillis() - SecretaryCalenda.getTimeInMillis() <= 0) {
							AbLogUtils.i(TAG, "22222222:" + year + "-" + month + "-" + day + "  " + hour + ":" + minute);
							Intent alarmIntent = new Intent(this, AlarmReserveReceiver.class);
							alarmIntent.setAction("ALARM_BIRTHDAY");
							alarmIntent.putExtra("secretaryBean", secretaryBean);
							alarmIntent.putExtra("days", Integer.parseInt(days[i]));
							// The counter moves twice per alarm, giving request code id and map
							// key id + 1, so pairs run 100000/100001, then 100002/100003.
							PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, secretaryid++, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							secretaryBirthdayHashMap.put(secretaryid++, mPendingIntent);
							mAlarmManager.set(AlarmManager.RTC_WAKEUP, SecretaryCalenda.getTimeInMillis(), mPendingIntent);
							AbLogUtils.e(TAG, "所有生日闹钟设置完成");
						}
					}
				}
			}
		}
	}

	/**
	 * 根据时间添加闹钟
	 */
	private void initOrder(List<OrderInfoBean> orderInfoBeans) {
		// 取得uid
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		uid = sp.getString("uid", "");
		// 得到设置订台数据
		int orderid = 0;
		SharedPreferences sp_order = getSharedPreferences("setting_order", MODE_PRIVATE);
		String open = sp_order.getString("cb_remind", "1").trim();
		// record is a comma list of minutes before the order time (default "10"); each entry gives
		// one alarm per order.
		String record = sp_order.getString("record", "10").trim();
		String[] records = DateUtils.getSplit(record, ",");
		// 闹钟系统类
		Calendar calendar = Calendar.getInstance();
		// Disabled unless cb_remind is "1". Lead times form the outer loop and orders the inner
		// one, sharing a single counter.
		if (open.equals("1")) {
			for (int j = 0; j < records.length; j++) {
				String time = records[j];
				for (int i = 0; i < orderInfoBeans.size(); i++) {
					// date must split on "-" into year, month and day, and time on ":" into hour
					// and minute. Example: an order at 18:30 with record "10,30" gets alarms at
					// 18:20 and 18:00.
					String[] ymd = orderInfoBeans.get(i).date.split("-");
					String[] hm = orderInfoBeans.get(i).time.split(":");
					calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]), Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), 0);// 设置提醒时间
					calendar.add(Calendar.MINUTE, -Integer.parseInt(time));// 减去提前时间
					// 为当前时间之前,过期闹钟不设置
					if (System.currentTimeMillis() - calendar.getTimeInMillis() <= 0) {
						Intent alarmIntent = new Intent(this, AlarmReserveReceiver.class);
						alarmIntent.setAction("ALARM_RESERVE");
						alarmIntent.putExtra("orderInfoBean", orderInfoBeans.get(i));
						PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, orderid++, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						// Each alarm has a key of its own (its request code plus one), so every lead
						// time of an order can be cancelled.
						orderHashMap.put(orderid, mPendingIntent);
						mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		AbLogUtils.e(TAG, "onBind");
		// A new binder for each bind; every one reaches this same service through
		// AlarmReserveService.this.
		return new AlarmBinder();
	}

	@Override
	public void onRebind(Intent intent) {
		AbLogUtils.e(TAG, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AbLogUtils.e(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		AbLogUtils.e(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		AbLogUtils.e(TAG, "onTaskRemoved");
		Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
		restartServiceIntent.setPackage(getPackageName());
		// FLAG_ONE_SHOT allows a single restart, with request code 1. ELAPSED_REALTIME does not
		// wake the device, so if the device sleeps the restart waits until it is awake.
		PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
		alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * 服务返回对象
	 */
	public class AlarmBinder extends Binder {
		/**
		 * 获取服务对象
		 * 
		 * @return AlarmReserveService
		 */
		public AlarmReserveService getService() {
			// Gives bound clients direct access to this service instance.
			return AlarmReserveService.this;
		}

		/**
		 * 重置所有的标签闹钟
		 */
		public void resetAllLableAlarm() {
			AbLogUtils.e(TAG, "重置所有标签");
			cancleAllLableAlarm();
			// Alarms are cancelled before the rebuild so the old ones don't stay alongside the
			// new. If the query fails, this empty list is kept and the labels stay cancelled.
			List<SecretaryBean> secretaryLableBeans = new ArrayList<SecretaryBean>();
			try {
				secretaryLableBeans = mDbUtils.findAll(Selector.from(SecretaryBean.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			initLable(secretaryLableBeans);
		}

		/**
		 * 重置所有的秘书生日闹钟
		 */
		public void resetAllBirthdayAlarm() {
			AbLogUtils.e(TAG, "重置所有生日闹钟");
			cancleAllBirthdayAlarm();
			// If the query fails, this empty list is kept, so birthday alarms stay cancelled until
			// the next reset.
			List<SystemContactBean> secretaryBirthdayBeans = new ArrayList<SystemContactBean>();
			try {
				secretaryBirthdayBeans = mDbUtils.findAll(Selector.from(SystemContactBean.class).where("timebucket", "!=", null));
			} catch (DbException e) {
				e.printStackTrace();
			}
			initBirthday(secretaryBirthdayBeans);

		}

		/**
		 * 重置所有订台闹钟的提醒
		 */
		public void resetAllOrderAlarm() {
			AbLogUtils.i(TAG, "重置订台所有闹钟的提醒时间");
			// 先清空所有闹钟
			cancleAllOrderAlarm();
			// 再重新添加闹钟
			List<OrderInfoBean> orderInfoBeans = new ArrayList<OrderInfoBean>();
			// Read here too: a service only bound (never started) has not read the uid yet.
			uid = getSharedPreferences("user", MODE_PRIVATE).getString("uid", "");
			// On DbException the empty list is kept, so order alarms stay cancelled.
			try {
				orderInfoBeans = mDbUtils.findAll(Selector.from(OrderInfoBean.class).where("uid", "==", uid));
			} catch (DbException e) {
				e.printStackTrace();
			}
			initOrder(orderInfoBeans);
		}

		/**
		 * 取消设置所有标签闹钟
		 */
		public void cancleAllLableAlarm() {
			// Cancels each stored PendingIntent; the entries stay in the map until a rebuild puts
			// new ones under the same keys.
			if (secretaryLableHashMap.size() != 0) {
				Iterator<Entry<Integer, PendingIntent>> iterator = secretaryLableHashMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, PendingIntent> entry = iterator.next();
					mAlarmManager.cancel(entry.getValue());
				}
			}
		}

		/**
		 * 取消设置所有的生日闹钟
		 */
		public void cancleAllBirthdayAlarm() {
			if (secretaryBirthdayHashMap.size() != 0) {
				Iterator<Entry<Integer, PendingIntent>> iterator = secretaryBirthdayHashMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, PendingIntent> entry = iterator.next();
					mAlarmManager.cancel(entry.getValue());
				}
			}
		}

		/**
		 * 取消设置所有的订台闹钟
		 */
		public void cancleAllOrderAlarm() {
			if (orderHashMap.size() != 0) {
				Iterator<Entry<Integer, PendingIntent>> iterator = orderHashMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<Integer, PendingIntent> entry = iterator.next();
					mAlarmManager.cancel(entry.getValue());
				}
			}
		}

		/**
		 * 增加秘书生日闹钟
		 * 
		 * @param alarmid
		 */
		public void addSecretaryAlarm(int alarmid) {
		}

		/**
		 * 修改某一个秘书的闹钟
		 * 
		 * @param alarmid
		 */
		public void updateSecretaryAlarm(int alarmid) {

		}

		/**
		 * 删除某一个秘书的闹钟
		 * 
		 * @param alarmid
		 */
		public void removeSecretaryAlarm(int alarmid) {
		}

	}
}
