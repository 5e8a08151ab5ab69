package com.raldaro.helper.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.raldaro.helper.utils.AbLogUtils;

public class AlarmReserveConnection implements ServiceConnection{

	private AlarmReserveService.AlarmBinder mAlarmBinder;
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		AbLogUtils.i("AlarmReserveConnection", "onServiceConnected");
		// The cast holds only for a binder returned by AlarmReserveService.onBind in the same
		// process; until this runs, getAlarmBinder returns null.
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
}
