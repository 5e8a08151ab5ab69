/*
 * Base class for the app's screens. onCreate copies the shared objects from MyApplication into
 * fields for subclasses, tags logs with the class name, and registers the activity with
 * ActivityCollector; onDestroy undoes the registration. Subclasses must call super.onCreate before
 * they use these fields, and then call initData, initView and initListener themselves.
 */
package com.raldaro.helper.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ActivityCollector;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有页面的基类：准备共用的对象，并登记到 ActivityCollector
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public String TAG;

	public Context mContext;

	public Gson mGson;

	public HttpUtils mHttpUtils;

	public MyAppUtils myAppUtils;

	public ImageLoader mImageLoader;

	public DatabaseHelper mDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getSimpleName();
		AbLogUtils.i(TAG, getClass().getName());
		mContext = this;
		mGson = MyApplication.getGson();
		mHttpUtils = MyApplication.getHttpUtils();
		myAppUtils = MyAppUtils.getInstance(getApplicationContext());
		mImageLoader = MyApplication.getImageLoaderInstance();
		// Reads the static databaseHelper through the instance; it is only set after
		// MyApplication.onCreate has run.
		mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the framework teardown, so the collector drops this activity before
		// it is destroyed.
		ActivityCollector.removeActivity(this);
		super.onDestroy();
	}

	// 子类在各自的 onCreate 中按需调用
	public abstract void initData();

	public abstract void initView();

	public abstract void initListener();

	/**
	 * 保存页面状态，子类按需覆盖
	 */
	void keepLong(Bundle savedInstanceState) {
	}

	/**
	 * Shows the toast centered on screen; duration is a Toast length constant, so callers passing
	 * 0 get LENGTH_SHORT.
	 */
	public void showToast(String msg, int duration) {
		Toast mToast = Toast.makeText(this, msg, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}
}
