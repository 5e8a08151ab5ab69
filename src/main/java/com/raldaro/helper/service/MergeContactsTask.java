/*
 * Writes a list of contacts into the phone's address book in the background while a modal dialog
 * shows the percentage done. When the work ends, the dialog is dismissed and CloudMergeListener
 * tells its listeners to refresh.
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
import com.raldaro.helper.listener.CloudMergeListener;
import com.raldaro.helper.utils.AbLogUtils;

import java.util.List;

public class MergeContactsTask extends AsyncTask<String, Integer, String>{
	private String TAG = "MergeContactsTask";
	private  Context mContext;
	private AlertDialog myDialog;
	public DatabaseHelper mDatabaseHelper;
	public MyAppUtils myAppUtils;
	/**
	 * The contacts to write, supplied by the caller and only read during the background step.
	 */
	private  List<SystemContactBean> addContacts;

	public MergeContactsTask(Context context,DatabaseHelper databaseHelper, MyAppUtils myAppUtils, List<SystemContactBean> saveAddContacts) {
		super();
		mContext = context;
		this.mDatabaseHelper = databaseHelper;
		this.myAppUtils = myAppUtils;
		this.addContacts = saveAddContacts;
	}


	@Override
	protected void onPreExecute() {
		AbLogUtils.i(TAG,"开始增加联系人");
		// The dialog can't be cancelled, so it stays up until onPostExecute dismisses it.
		View mView = LayoutInflater.from( mContext).inflate( R.layout.dialog_read_contacts, null);
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.setCancelable(false);

		myDialog.getWindow().setContentView(mView);
		TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
		tv_title.setText("正在处理,请稍等片刻,进度为0%");

		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... params) {
		AbLogUtils.i(TAG,"添加联系人到本地！");
		// The size is kept as a float so the division is not done in integers. For three contacts
		// the progress goes 33, 66, 100, because (int) cuts off 33.3 and 66.7.
		float size = addContacts.size();	
		//将云端新增联系人存储入库
		for (int i = 0; i < addContacts.size(); i++) {
			SystemContactBean systemContactBean = myAppUtils.toSaveContactForSystem(addContacts.get(i));
			// A returned contact id of 6000 is only logged, and the loop goes on to the next
			// contact.
			if (systemContactBean.getContactId()==6000L) {
				AbLogUtils.i(TAG,"添加联系人失败，请检测是否开启了通讯录权限！");
			}
				float count = i+1;
				float percent = (count/size)*100;
				int progress = (int)percent;
				publishProgress(progress);
		}
		// With an empty list the loop never runs, and this is the only progress sent.
		publishProgress(100);//发布完成的进度
		return "更新通讯录成功";
	}
	
	  @Override
        protected void onProgressUpdate(Integer... values) 
	  {
		  TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
		  tv_title.setText("正在处理,请稍等片刻,进度为"+values[0]+"%");
		  super.onProgressUpdate(values);
	  }

	@Override
	protected void onPostExecute(String result) {
		AbLogUtils.i(TAG,result );
		myDialog.dismiss();
		CloudMergeListener.notifyAllCloudMergeRefresh();
	}


}
