/*
 * Copies contacts between the phone's address book and the current user's contacts stored in the
 * app database, on a background thread. The constructor loads both lists up front. The single
 * execute argument then picks the mode: 1 clears the phone and writes the app's contacts into it;
 * any other value saves the phone's contacts into the app database under the current user. The
 * handler gets START_MESSAGE first, then SCHEDULE_MESSAGE text during the run, and finally
 * END_MESSAGE or FAIL_MESSAGE.
 */
package com.raldaro.helper.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ExportContactAsyncTask extends AsyncTask<Integer, String, Integer> {
	/**
	 * 开始前发出的消息
	 */
	public static final int START_MESSAGE = 1;
	/**
	 * 完成后发出的消息
	 */
	public static final int END_MESSAGE = 2;
	/**
	 * 失败后发出的消息
	 */
	public final static int FAIL_MESSAGE = 3;
	/**
	 * 进度发生改变时发出的消息
	 */
	public final static int SCHEDULE_MESSAGE = 4;

	private static final String TAG = ExportContactAsyncTask.class.getSimpleName();
	private Context mContext = null;
	private ContentResolver cr = null;
	private Handler mHandler = null;
	private List<SystemContactBean> phoneContactBeans = new ArrayList<SystemContactBean>();// 手机上面的通讯录
	private List<SystemContactBean> appContactBeans = new ArrayList<SystemContactBean>();// APP里面备份的的通讯录

	/**
	 * Both lists are read here, on the thread that builds the task and before execute, so the
	 * background step only works on these snapshots. The app list holds only rows whose userid
	 * equals the current user's uid.
	 */
	protected ExportContactAsyncTask(Context mContext, ContentResolver cr, Handler mHandler) {
		this.mContext = mContext;
		this.cr = cr;
		this.mHandler = mHandler;
		DatabaseHelper databaseHelper = MyApplication.getInstance().databaseHelper;
		MyAppUtils myAppUtils = MyAppUtils.getInstance(mContext);
		// 获取手机通讯录
		phoneContactBeans = myAppUtils.getSystemContacts();
		// 获取APP里面该用户的通讯录
		appContactBeans = databaseHelper.findWhere(SystemContactBean.class, WhereBuilder.b("userid", "=", Constant.getUser().uid));
	}

	@Override
	protected void onPreExecute() {
		sendStartMessage(START_MESSAGE);
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// The mode comes from the first argument; a missing or null argument throws before either
		// try block is reached, so no FAIL_MESSAGE is sent.
		if (params[0] == 1) {// 覆盖
			ContentResolver resolver = mContext.getContentResolver();
			try {
				// 清空手机通讯录
				publishProgress("初始化手机通讯录");
				// Each phone contact is deleted through its Contacts URI, built from the contact
				// id held in the snapshot.
				for (SystemContactBean bean : phoneContactBeans) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bean.getContactId());
					Uri resultUri = ContactsContract.Contacts.getLookupUri(resolver, uri);
					if (resultUri != Uri.EMPTY)
						resolver.delete(uri, null, null);
					Log.d("删除通讯录成功");
				}
				DatabaseHelper databaseHelper = MyApplication.getInstance().databaseHelper;
				MyAppUtils myAppUtils = MyAppUtils.getInstance(mContext);
				publishProgress("正在覆盖");
				// The app's contacts with a number are written to the emptied phone and keep their new
				// contact ids; toSaveContactForSystemNotData adds each to the phone list in MyAppUtils.
				myAppUtils.setSystemContacts(new ArrayList<SystemContactBean>());
				// App contacts with an empty phone number are neither written to the phone nor
				// updated in the database.
				for (SystemContactBean appBean : appContactBeans) {
					if (TextUtils.isEmpty(appBean.getPhoneNum())) {
						continue;
					}
					myAppUtils.toSaveContactForSystemNotData(appBean);
					// The bean is written back after the save has set its new phone-side data on
					// it.
					databaseHelper.update(appBean);
				}
				return END_MESSAGE;
			} catch (Exception e2) {
				e2.printStackTrace();
				return FAIL_MESSAGE;
			}
		} else {// 合并
			long time = System.currentTimeMillis();
			try {
				// 将手机通讯录导入到本地
				publishProgress("初始化助手通讯录");
				DatabaseHelper dataBaseHelper = MyApplication.getInstance().databaseHelper;
				// The counter starts at 1, so three contacts report "(1/3)", "(2/3)" and "(3/3)".
				int currentInt = 1, mSize = phoneContactBeans.size();
				for (SystemContactBean phoneBean : phoneContactBeans) {
					// A contact the app already holds (same name and phone) is given to the current
					// user instead of being saved a second time.
					SystemContactBean appBean = dataBaseHelper.isExistContact(phoneBean.getPhoneNum(), phoneBean.getDesplayName());
					if (appBean != null) {
						phoneBean = appBean;
					}
					// A uid that is not a number makes parseInt throw, which is caught below and
					// turns into FAIL_MESSAGE.
					phoneBean.setUserid(Integer.parseInt(Constant.getUser().uid));
					String scheduleMessage = "(" + (currentInt) + "/" + mSize + ")";
					publishProgress(scheduleMessage);
					currentInt++;
					dataBaseHelper.saveOrUpdate(phoneBean);
				}
				return END_MESSAGE;
			} catch (Exception e2) {
				e2.printStackTrace();
				return FAIL_MESSAGE;
			}
		}
	}

	/**
	 * This runs on the UI thread for each publishProgress call, and the message is dropped when no
	 * handler was given.
	 */
	@Override
	protected void onProgressUpdate(String... progress) {
		// 发出进度改变的消息
		Message message = new Message();
		// The text goes under the key "SCHEDULE".
		message.what = SCHEDULE_MESSAGE;
		Bundle bundle = new Bundle();
		bundle.putString("SCHEDULE", progress[0]);
		message.setData(bundle);
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
		super.onProgressUpdate(progress);
	}

	/**
	 * result is END_MESSAGE or FAIL_MESSAGE and is passed on unchanged as the message's what.
	 */
	@Override
	protected void onPostExecute(Integer result) {
		sendEndMessage(result);

	}

	/**
	 * param 1 selects the overwrite; any other value selects the merge.
	 */
	public static void startRequestServerData(Context mContext, Handler mHandler, int param, ContentResolver cr) {
		new ExportContactAsyncTask(mContext, cr, mHandler).execute(param);
	}

	/**
	 * 在执行本线程前，捕获的消息
	 * 
	 * @param mType 消息类型
	 */
	private void sendStartMessage(int mType) {
		Message message = new Message();
		message.what = mType;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 在执行本线程后，捕获的消息
	 * 
	 * @param mType 消息类型
	 */
	private void sendEndMessage(int mType) {
		Message message = new Message();
		message.what = mType;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

}
