/*
 * Backs up the phone's contacts to a remote server and shows the local and cloud contact counts.
 * On start it posts the user id to a count endpoint and loads local contacts through myAppUtils. A
 * per-user preference decides whether the big button first opens ContactCloudBackupSettleActivity
 * for setup or uploads every local contact at once as one JSON payload. Results from the settings
 * screen are told apart by result code and refresh the counts, last-backup time and button look. A
 * successful upload stores the current time as the last-backup time that this screen reads later.
 */
package com.raldaro.helper.activity.phone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.BackupContactBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ContactCloudBackupActivity extends BaseActivity {

	/**
	 * Assigned in each request's onStart and dismissed in that request's success and failure
	 * callbacks.
	 */
	private ProgressDialog progressDialog;
	@ViewInject(R.id.include_top)
	private View include_top;
	@ViewInject(R.id.btn_kaiguan)
	private Button btn_kaiguan;
	@ViewInject(R.id.tv_backup_time)
	private TextView tv_backup_time;
	@ViewInject(R.id.tv_condition)
	private TextView tv_condition;
	@ViewInject(R.id.tv_cloud_num)
	private TextView tv_cloud_num;
	@ViewInject(R.id.tv_phone_num)
	private TextView tv_phone_num;
	@ViewInject(R.id.tv_isfirst)
	private TextView tv_isfirst;
	private TextView tv_title, tv_right;
	private RelativeLayout layout_back;
	/**
	 * Local contacts from myAppUtils; the size is shown as the phone count and, after an upload,
	 * also as the cloud count.
	 */
	private List<SystemContactBean> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_backup_contact);
		ViewUtils.inject(this);
		// initData must run before initView, which reads contacts.size(). The server query it
		// starts finishes later, and only then is tv_cloud_num filled.
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		seachWebContact();
		contacts = myAppUtils.getAllContacts();

	}

	@Override
	public void initView() {
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		tv_title.setText("数据备份恢复");
		layout_back = (RelativeLayout) include_top.findViewById(R.id.layout_back);
		tv_right = (TextView) include_top.findViewById(R.id.tv_right);
		tv_right.setText("设置");
		tv_right.setVisibility(View.VISIBLE);
		tv_phone_num.setText(contacts.size() + "");
		// The key includes the user id, so each account has its own first-run flag. With nothing
		// stored, the default "true" selects the first-run texts and button drawable.
		if (Utils.getPreDefault(ContactCloudBackupActivity.this, "setting", "isFirstSetBackUp" + Constant.getUser().uid, "true").equals("true")) {
			tv_backup_time.setText("首次启动整理");
			tv_condition.setText("点击大按钮");
			btn_kaiguan.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_kaiguan));
		} else {
			String lastBackUpTime = Utils.getPreDefault(ContactCloudBackupActivity.this, "setting", "lastBackUpTime" + Constant.getUser().uid, "");
			tv_backup_time.setText(lastBackUpTime);
			tv_condition.setText("最近同步");
			btn_kaiguan.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_kaiguan2));
		}
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_kaiguan.setOnClickListener(this);
		tv_right.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_right:
			// Type "2" with request 30 opens the settings screen from the title bar; the first-run
			// path below uses type "1" with request 20.
			Intent intent2 = new Intent(mContext, ContactCloudBackupSettleActivity.class);
			intent2.putExtra("type", "2");
			startActivityForResult(intent2, 30);
			break;
		case R.id.btn_kaiguan:
			if (Utils.getPreDefault(ContactCloudBackupActivity.this, "setting", "isFirstSetBackUp" + Constant.getUser().uid, "true").equals("true")) {
				Intent intent = new Intent(mContext, ContactCloudBackupSettleActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, 20);
			} else {
				// After first run, a tap uploads straight away without opening the settings
				// screen.
				localToCloud();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart only by resultCode, not requestCode. Code 200 sets the cloud
		// count to the local contact count without asking the server, then shows the last-backup
		// time the other screen stored.
		if (200 == resultCode) {
			String lastBackUpTime = Utils.getPreDefault(ContactCloudBackupActivity.this, "setting", "lastBackUpTime" + Constant.getUser().uid, "");
			tv_cloud_num.setText(contacts.size() + "");
			tv_backup_time.setText(lastBackUpTime);
			tv_condition.setText("最近同步");
			btn_kaiguan.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_kaiguan2));
		}
		if (300 == resultCode) {
			// Codes 300 and 400 both reload local contacts and call toRefreshAllContacts before
			// updating the phone count; only 300 then queries the server for the cloud count
			// again.
			contacts = myAppUtils.getAllContacts();
			myAppUtils.toRefreshAllContacts();
			String lastBackUpTime = Utils.getPreDefault(ContactCloudBackupActivity.this, "setting", "lastBackUpTime" + Constant.getUser().uid, "");
			tv_backup_time.setText(lastBackUpTime);
			tv_condition.setText("最近同步");
			btn_kaiguan.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_kaiguan2));
			tv_phone_num.setText(contacts.size() + "");
			seachWebContact();
		}
		if (400 == resultCode) {
			contacts = myAppUtils.getAllContacts();
			myAppUtils.toRefreshAllContacts();
			String lastBackUpTime = Utils.getPreDefault(ContactCloudBackupActivity.this, "setting", "lastBackUpTime" + Constant.getUser().uid, "");
			tv_backup_time.setText(lastBackUpTime);
			tv_condition.setText("最近同步");
			btn_kaiguan.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_kaiguan2));
			tv_phone_num.setText(contacts.size() + "");

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the user id and fills tv_cloud_num from the reply. The dialog is dismissed on success,
	 * on a parse exception and on network failure alike.
	 */
	private void seachWebContact() {
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("uid", Constant.getUser().uid);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup.example/control/SynchroCount.php", mParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ProgressDialog.show(ContactCloudBackupActivity.this, null, "正在查询云端联系人数量，请稍后……");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "查询web端联系人数量:" + responseInfo.result);
				SimpleResultBean mBean;
				try {
					mBean = mGson.fromJson(responseInfo.result, SimpleResultBean.class);
					if (mBean != null && mBean.result != null) {
						// For example, a reply of {"result":"1","sum":42} shows 42, and a result
						// of "0" shows 0. A null bean or null result leaves the previous count
						// text as it was.
						if (mBean.result.equals("1")) {
							tv_cloud_num.setText(mBean.sum + "");
						} else {
							tv_cloud_num.setText("0");
						}
					}
					progressDialog.dismiss();
				} catch (Exception e) {
					progressDialog.dismiss();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AbLogUtils.e(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", 0);
				progressDialog.dismiss();

			}
		});

	}

	/*
	 * 本地覆盖云端
	 */
	private void localToCloud() {
		// Builds one SingleContactBean per local contact, in list order. Optional text fields that
		// are null or empty are sent as "". Name, tel, uuId and birth are copied unchanged, and
		// birthtype and sex are turned into strings by concatenation.
		BackupContactBean mBackupContactBean = new BackupContactBean();
		mBackupContactBean.userId = Constant.getUser().uid;
		mBackupContactBean.backupList = new ArrayList<BackupContactBean.SingleContactBean>();

		for (int i = 0; i < contacts.size(); i++) {
			// SingleContactBean is an inner class, so each instance is created through the outer
			// bean with mBackupContactBean.new.
			BackupContactBean.SingleContactBean mBackupContactSingleBean = mBackupContactBean.new SingleContactBean();
			mBackupContactSingleBean.birthtype = contacts.get(i).getDatetype() + "";
			mBackupContactSingleBean.sex = contacts.get(i).getSex() + "";
			mBackupContactSingleBean.birth = contacts.get(i).getTimebucket();
			if (TextUtils.isEmpty(contacts.get(i).getAddress())) {
				mBackupContactSingleBean.address = "";
			} else {
				mBackupContactSingleBean.address = contacts.get(i).getAddress();
			}
			mBackupContactSingleBean.uuId = contacts.get(i).getUuid();
			if (TextUtils.isEmpty(contacts.get(i).getPicPhoto())) {
				mBackupContactSingleBean.imageUrl = "";
			} else {
				mBackupContactSingleBean.imageUrl = contacts.get(i).getPicPhoto();
			}
			if (TextUtils.isEmpty(contacts.get(i).getCompany())) {
				mBackupContactSingleBean.company = "";
			} else {
				mBackupContactSingleBean.company = contacts.get(i).getCompany();
			}
			mBackupContactSingleBean.tel = contacts.get(i).getPhoneNum();
			if (TextUtils.isEmpty(contacts.get(i).getDepartment())) {
				mBackupContactSingleBean.department = "";
			} else {
				mBackupContactSingleBean.department = contacts.get(i).getDepartment();
			}
			if (TextUtils.isEmpty(contacts.get(i).getWebsite())) {
				mBackupContactSingleBean.website = "";
			} else {
				mBackupContactSingleBean.website = contacts.get(i).getWebsite();
			}

			mBackupContactSingleBean.name = contacts.get(i).getDesplayName();
			if (TextUtils.isEmpty(contacts.get(i).getMail())) {
				mBackupContactSingleBean.mail = "";
			} else {
				mBackupContactSingleBean.mail = contacts.get(i).getMail();
			}

			mBackupContactBean.backupList.add(mBackupContactSingleBean);

		}

		AbLogUtils.i(TAG, "本地覆盖云端");
		AbLogUtils.i(TAG, "https://backup.example/control/bendifg.php");
		AbLogUtils.i(TAG, mGson.toJson(mBackupContactBean));

		RequestParams params = new RequestParams();
		// The whole list goes as one JSON string in the desc form field, so an empty contact list
		// still sends userId with an empty backupList.
		params.addBodyParameter("desc", mGson.toJson(mBackupContactBean));

		// Empties xUtils' shared static response cache before the upload request is sent.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup.example/control/bendifg.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				AbLogUtils.i(TAG, "onStart");
				progressDialog = ProgressDialog.show(ContactCloudBackupActivity.this, null, "正在提交，请稍后……");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:本地覆盖云端:" + responseInfo.result);
				localToCloudSuccess(responseInfo.result);
				progressDialog.dismiss();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AbLogUtils.e(TAG, " error " + error + "msg " + msg);
				showToast("网络请求异常", 0);
				progressDialog.dismiss();

			}
		});

	}

	/**
	 * Parses the upload reply, and only a result of "1" counts as success. A parse exception, a
	 * null bean, a null result or any other result value shows the failure toast and leaves the UI
	 * and preferences unchanged.
	 */
	protected void localToCloudSuccess(String result) {
		SimpleResultBean mBean = null;
		try {
			mBean = mGson.fromJson(result, SimpleResultBean.class);
		} catch (Exception e) {
			showToast("备份恢复数据失败", 0);
		}
		if (mBean == null || mBean.result == null) {
			showToast("备份恢复数据失败", 0);
		}
		if (mBean != null && mBean.result != null) {
			if (mBean.result.equals("1")) {
				showToast("备份恢复数据成功", 0);
				// On success, the current time is saved under the per-user lastBackUpTime key that
				// initView and onActivityResult read. The cloud count is then set to the local
				// contact count instead of being queried again. The first-run flag is left
				// unchanged here.
				String lastBackUpTime = DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss");
				Utils.savePre(ContactCloudBackupActivity.this, "setting", "lastBackUpTime" + Constant.getUser().uid, lastBackUpTime);
				tv_cloud_num.setText(contacts.size() + "");
				tv_backup_time.setText(lastBackUpTime);
			} else {
				showToast("备份恢复数据失败", 0);
			}
		}

	}

}
