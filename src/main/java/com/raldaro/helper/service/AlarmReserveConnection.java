/*
 * Wraps a binding to AlarmReserveService. Once connected, it keeps the AlarmBinder the service
 * hands back. resetAllOrderAlarm binds a one-off connection that reschedules every order alarm
 * through that binder as soon as it connects, then unbinds itself.
 */
package com.raldaro.helper.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.utils.AbLogUtils;

public class AlarmReserveConnection implements ServiceConnection{

	/**
	 * Null until onServiceConnected runs; getAlarmBinder returns it as it stands, so callers must
	 * check it.
	 */
	private AlarmReserveService.AlarmBinder mAlarmBinder;
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		AbLogUtils.i("AlarmReserveConnection", "onServiceConnected");
		// The cast works only for the local binder that AlarmReserveService.onBind returns inside
		// this process.
		mAlarmBinder = (AlarmReserveService.AlarmBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	/**
	 * 获取服务的Binder对象
	 */
	public AlarmReserveService.AlarmBinder getAlarmBinder() {
		return mAlarmBinder;
	}

	/**
	 * 为该用户绑定服务，连接后重设所有订单闹钟，再解绑。
	 * Binding is asynchronous, so the reset runs after the caller's following work.
	 */
	public static void resetAllOrderAlarm(String uid) {
		AlarmReserveConnection connection = new AlarmReserveConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				super.onServiceConnected(name, service);
				if (getAlarmBinder() != null) {
					getAlarmBinder().resetAllOrderAlarm();
				}
				// The binding exists only for this one reset, so it is dropped at once; alarms
				// already handed to AlarmManager stay set after the unbind.
				MyApplication.getContext().unbindService(this);
			}
		};
		Intent intent = new Intent(MyApplication.getContext(), AlarmReserveService.class);
		intent.putExtra("uid", uid);
		// BIND_AUTO_CREATE creates the service if it is not running; that path runs onCreate and
		// onBind but not onStartCommand, so the first-use setup there is skipped.
		MyApplication.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}
}
