/*
 * Replaces the phone's contacts with a given list in the background while a modal dialog shows
 * progress. It first removes from the system every contact stored in the local database, then
 * deletes those rows, reporting 0 to 50 percent. Next it saves each given contact to the system,
 * reporting 50 to 100. At the end it closes the dialog and calls CloudToLocalListener to notify a
 * refresh.
 */
package com.raldaro.helper.service;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.listener.CloudToLocalListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CloudToLocalContactsTask extends AsyncTask<String, Integer, String> {

	private String TAG = "MergeContactsTask";
	private Context mContext;
	public MyAppUtils myAppUtils;
	private List<SystemContactBean> addContacts;
	public DatabaseHelper mDatabaseHelper;
	private AlertDialog myDialog;

	public CloudToLocalContactsTask(Context context, DatabaseHelper databaseHelper, MyAppUtils utils, List<SystemContactBean> addContacts) {
		mContext = context;
		mDatabaseHelper = databaseHelper;
		myAppUtils = utils;
		this.addContacts = addContacts;
	}

	@Override
	protected void onPreExecute() {
		AbLogUtils.i(TAG, "开始增加联系人");
		View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_read_contacts, null);
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(mView);
		// Not cancelable, so it stays until onPostExecute dismisses it.
		myDialog.setCancelable(false);
		TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
		tv_title.setText("正在处理,请稍等片刻,进度为0%");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		AbLogUtils.i(TAG, "添加联系人到本地！");
		// 2.1删除本地联系人
		float addSize = addContacts.size();
		List<SystemContactBean> appList = mDatabaseHelper.findAll(SystemContactBean.class);
		float appSize = appList.size();
		// 删除系统联系人
		for (int i = 0; i < appList.size(); i++) {
			// A -1 result is only logged, and the loop goes on with the next contact.
			if (myAppUtils.toDeleteContactForSystem(appList.get(i)) == -1) {
				AbLogUtils.i(TAG, "无法删除联系人,请检测系统删除联系人权限是否开启");
			}
			// The delete phase maps to 0–50: contact 3 of 4 gives (int) 75 / 2 = 37.
			publishProgress((int) ((i + 1) / appSize * 100) / 2);
		}
		// 删除本地联系人
		try {
			// A failed database delete is only printed; the add phase still runs.
			mDatabaseHelper.deleteAll(appList);
		} catch (DbException e) {
			e.printStackTrace();
		}
		publishProgress(50);

		// 2.2添加联系人到本地，可能添加不成功。
		for (int i = 0; i < addContacts.size(); i++) {
			SystemContactBean systemContactBean = myAppUtils.toSaveContactForSystem(addContacts.get(i));
			if (systemContactBean.getContactId() == 6000)
				AbLogUtils.i(TAG, "添加联系人失败");
			// The add phase maps to 50–100: contact 3 of 4 gives 37 + 50 = 87.
			publishProgress((int) ((i + 1) / addSize * 100) / 2 + 50);
		}
		publishProgress(100);
		return "更新通讯录成功";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread, looking up the title in the dialog set up in onPreExecute.
		TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
		tv_title.setText("正在处理,请稍等片刻,进度为" + values[0] + "%");
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		AbLogUtils.i(TAG, result);
		myDialog.dismiss();
		CloudToLocalListener.notifyAllCloudToLocalRefresh();
	}
}
