/*
 * Lets the user choose how local phone contacts and the cloud backup are reconciled: merge both,
 * upload local contacts over the cloud copy, or download the cloud copy over local contacts.
 * onCreate loads the local contacts, asks the server for the cloud count and wires the views.
 * onClick records the chosen option in backUpType and restyles the screen, and the confirm button
 * sends the work to merge, localToCloud or cloudToLocal. Each of these sends a POST through xUtils
 * HttpUtils, shows the shared progressDialog in onStart and passes the reply to a matching
 * *Success method. The success paths store the backup time and a first-setup flag per user, then
 * finish with result code 200, 300 or 400.
 */
package com.raldaro.helper.activity.phone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.BackupContactBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.CloudMergeListener;
import com.raldaro.helper.listener.CloudToLocalListener;
import com.raldaro.helper.service.CloudToLocalContactsTask;
import com.raldaro.helper.service.MergeContactsTask;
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

/**
 * 云整理：(1)合并：本地和云端联系人、生日将合并 (2)本地覆盖云端 (3)云端覆盖本地
 */
public class ContactCloudBackupSettleActivity extends BaseActivity implements CloudMergeListener.OnCloudMergeListener,
		CloudToLocalListener.OnCloudToLocalListener {
	/**
	 * Fields marked ViewInject are filled by ViewUtils.inject in onCreate, so they stay null until
	 * that call has run.
	 */
	@ViewInject(R.id.tv_merge)
	private TextView tv_merge;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	/**
	 * Check-mark shown at the right of whichever option is selected. Its bounds are set once in
	 * onCreate because setCompoundDrawables draws nothing for a drawable that has no bounds.
	 */
	private Drawable seclect;
	/**
	 * Local contacts are read once in initData. Both upload payloads are built from this snapshot,
	 * so contacts changed after the screen opens are not sent.
	 */
	private List<SystemContactBean> contacts;
	@ViewInject(R.id.tv_phone_num)
	private TextView tv_phone_num;// 手机联系人
	@ViewInject(R.id.tv_cloud_num)
	private TextView tv_cloud_num;// 云端联系人
	@ViewInject(R.id.v_jiaohao)
	private ImageView v_jiaohao;
	@ViewInject(R.id.v_youjiantou)
	private ImageView v_youjiantou;// 右箭头
	@ViewInject(R.id.v_zuojiantou)
	private ImageView v_zuojiantou;// 左箭头
	/**
	 * Read from the launching Intent. The value "1" selects the first-time title, and any other
	 * value selects the general title.
	 */
	private String type;// "1"：首次整理
	@ViewInject(R.id.tv_caozuo)
	private TextView tv_caozuo;// 操作
	/**
	 * Starts at 1 so it matches initView, which marks the merge option as selected when the screen
	 * opens.
	 */
	private int backUpType = 1;// 1合并 2覆盖云 3云覆盖本地
	/**
	 * Shared by all three requests. Each onStart replaces it, so only the dialog of the latest
	 * request is referenced.
	 */
	private ProgressDialog progressDialog;// 进度条
	private RelativeLayout layout_back;
	/**
	 * Separate client used only by merge. It is built with a 400000 ms (400 s) timeout instead of
	 * using the base client mHttpUtils.
	 */
	HttpUtils mergeHttpUtils;
	@ViewInject(R.id.tv_tishi)
	private TextView tv_tishi;
	@ViewInject(R.id.tv_phone_weight)
	private TextView tv_phone_weight;
	@ViewInject(R.id.tv_coud_weight)
	private TextView tv_coud_weight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_backup_settle);
		seclect = getResources().getDrawable(R.drawable.icon_yessel);
		seclect.setBounds(0, 0, Utils.dip2px(25), Utils.dip2px(25));
		// Must run before initData and initView, because both read the injected views.
		ViewUtils.inject(this);// 注解方法
		type = getIntent().getStringExtra("type");
		initData();
		initView();
		initListener();

	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		// Must be loaded before initView, which shows contacts.size() as the phone count. The
		// cloud count comes back later from the asynchronous request and overwrites tv_cloud_num
		// when it arrives.
		contacts = myAppUtils.getAllContacts();
		seachWebContact();
		mergeHttpUtils = new HttpUtils(400000);
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
		// 合并按钮小对号
		tv_merge.setCompoundDrawables(null, null, seclect, null);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_phone_num.setText(contacts.size() + "");
		if (type.equals("1")) {
			tv_title.setText("首次整理");
		} else {
			tv_title.setText("整理数据");
		}
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("确定");
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_merge.setOnClickListener(this);
		tv_phone_weight.setOnClickListener(this);
		tv_coud_weight.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// Registers this activity to receive the merge and cloud-to-local completion callbacks.
		// onDestroy removes both registrations so a finished activity is not called.
		CloudMergeListener.setListener(this);
		CloudToLocalListener.setListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CloudMergeListener.removeListener(this);
		CloudToLocalListener.removeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Coloured and grey phone and cloud icons are built on each click, because the option
		// branches swap which pair is shown. The other cases ignore them.
		Drawable dr1 = getResources().getDrawable(R.drawable.icon_myphone1);
		dr1.setBounds(0, 0, dr1.getIntrinsicHeight(), dr1.getIntrinsicWidth());
		Drawable dr2 = getResources().getDrawable(R.drawable.icon_myphone_hui);
		dr2.setBounds(0, 0, dr2.getIntrinsicHeight(), dr1.getIntrinsicWidth());
		Drawable dr3 = getResources().getDrawable(R.drawable.icon_myyunduan);
		dr3.setBounds(0, 0, dr3.getIntrinsicHeight(), dr1.getIntrinsicWidth());
		Drawable dr4 = getResources().getDrawable(R.drawable.icon_myyunduan_hui);
		dr4.setBounds(0, 0, dr4.getIntrinsicHeight(), dr1.getIntrinsicWidth());
		switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.tv_right:
				// Acts on the option chosen last: 1 merges, 2 uploads local over cloud, 3
				// downloads cloud over local.
				if (backUpType == 1) {
					// The merge and download paths both later pass a contact list to a local task,
					// so the background compare task is stopped first. The upload path only reads
					// contacts and leaves that task running.
					myAppUtils.stopCompareTaskInBackground();// 停止后台比较任务
					merge();
				} else if (backUpType == 2) {
					localToCloud();
				} else if (backUpType == 3) {
					myAppUtils.stopCompareTaskInBackground();// 停止后台比较任务
					cloudToLocal();
				}
				break;
			// Merge option: both icons are coloured, the plus sign is shown, and the arrows and
			// action caption are hidden.
			case R.id.tv_merge:
				backUpType = 1;
				tv_coud_weight.setCompoundDrawables(null, null, null, null);
				tv_phone_weight.setCompoundDrawables(null, null, null, null);
				tv_merge.setCompoundDrawables(null, null, seclect, null);
				v_jiaohao.setVisibility(View.VISIBLE);
				v_youjiantou.setVisibility(View.GONE);// 右箭头
				v_zuojiantou.setVisibility(View.GONE);// 左箭头
				tv_caozuo.setVisibility(View.GONE);
				tv_phone_num.setCompoundDrawables(null, dr1, null, null);
				tv_cloud_num.setCompoundDrawables(null, dr3, null, null);
				tv_tishi.setText("本机和云端联系人、生日将合并");
				break;
			// Local-over-cloud option: the cloud icon is greyed, and the right arrow and the
			// upload caption are shown.
			case R.id.tv_phone_weight:
				backUpType = 2;
				tv_coud_weight.setCompoundDrawables(null, null, null, null);
				tv_phone_weight.setCompoundDrawables(null, null, seclect, null);
				tv_merge.setCompoundDrawables(null, null, null, null);
				tv_phone_num.setCompoundDrawables(null, dr1, null, null);
				tv_cloud_num.setCompoundDrawables(null, dr4, null, null);
				v_youjiantou.setVisibility(View.VISIBLE);// 右箭头
				tv_caozuo.setVisibility(View.VISIBLE);
				tv_tishi.setText("本机数据会覆盖云端数据");
				tv_caozuo.setText("将上传本机数据");
				v_jiaohao.setVisibility(View.GONE);
				v_zuojiantou.setVisibility(View.GONE);// 左箭头
				break;
			// Cloud-over-local option: the phone icon is greyed, and the left arrow and the
			// download caption are shown.
			case R.id.tv_coud_weight:
				backUpType = 3;
				tv_coud_weight.setCompoundDrawables(null, null, seclect, null);
				tv_phone_weight.setCompoundDrawables(null, null, null, null);
				tv_merge.setCompoundDrawables(null, null, null, null);
				tv_phone_num.setCompoundDrawables(null, dr2, null, null);
				tv_cloud_num.setCompoundDrawables(null, dr3, null, null);
				v_jiaohao.setVisibility(View.GONE);
				v_youjiantou.setVisibility(View.GONE);// 右箭头
				v_zuojiantou.setVisibility(View.VISIBLE);// 左箭头
				tv_caozuo.setVisibility(View.VISIBLE);
				tv_caozuo.setText("将下载云端数据");
				tv_tishi.setText("云端数据会覆盖手机数据");
				break;
		}
	}

	/**
	 * 云端联系人查询
	 */
	private void seachWebContact() {
		// Asks the server how many contacts this user has in the cloud, keyed by uid.
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("uid", Constant.getUser().uid);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/SynchroCount.php", mParams, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "查询web端联系人数量:" + responseInfo.result);
				try {
					// Gson maps the reply to SimpleResultBean, and only result and sum are read
					// from it.
					SimpleResultBean mBean = mGson.fromJson(responseInfo.result, SimpleResultBean.class);
					// A reply that parses to null or has no result leaves the count view
					// unchanged. A parse exception is swallowed, with the same effect.
					if (mBean == null || mBean.result == null) {
						return;
					}
					// Any result other than "1" shows 0. For example, result "0" with sum 35 still
					// displays 0.
					if (mBean.result.equals("1")) { // 有联系人
						tv_cloud_num.setText(mBean.sum + "");
					} else {
						tv_cloud_num.setText("0");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AbLogUtils.e(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", 0);
			}
		});
	}


	/**
	 * 本地覆盖云端
	 */
	private void localToCloud() {
		// Builds the upload payload: one SingleContactBean per local contact, tagged with the user
		// id.
		BackupContactBean mBackupContactBean = new BackupContactBean();
		mBackupContactBean.userId = Constant.getUser().uid;
		mBackupContactBean.backupList = new ArrayList<BackupContactBean.SingleContactBean>();
		for (int i = 0; i < contacts.size(); i++) {
			BackupContactBean.SingleContactBean mBackupContactSingleBean = mBackupContactBean.new SingleContactBean();
			// Numeric fields are sent as strings, so datetype 2 becomes "2". cloudToLocalSuccess
			// and mergeSuccess turn them back into numbers with Integer.parseInt.
			mBackupContactSingleBean.birthtype = contacts.get(i).getDatetype() + ""; // 生日类型(1阳历、2农历)
			mBackupContactSingleBean.sex = contacts.get(i).getSex() + ""; // 性别
			mBackupContactSingleBean.birth = contacts.get(i).getTimebucket(); // 生日日期
			// Optional text fields are normalised so that an empty or null value is sent as "".
			// The fields tel, name, birth and uuId are copied unchanged.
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
			mBackupContactSingleBean.name = contacts.get(i).getDesplayName(); // 姓名
			if (TextUtils.isEmpty(contacts.get(i).getMail())) {
				mBackupContactSingleBean.mail = "";
			} else {
				mBackupContactSingleBean.mail = contacts.get(i).getMail();
			}
			mBackupContactBean.backupList.add(mBackupContactSingleBean);
		}
		AbLogUtils.i(TAG, "本地覆盖云端");
		AbLogUtils.i(TAG, "https://backup-server.example/control/bendifg.php");
		AbLogUtils.i(TAG, mGson.toJson(mBackupContactBean));
		RequestParams params = new RequestParams();
		// The whole list travels as one JSON string in the "desc" form field.
		params.addBodyParameter("desc", mGson.toJson(mBackupContactBean));
		// 避免请求缓存,清空请求的缓存数据
		HttpUtils.sHttpCache.clear();
		// sHttpCache is static, so the clear above empties the cache for every HttpUtils instance,
		// not only mHttpUtils.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/bendifg.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				AbLogUtils.i(TAG, "onStart");
				// The dialog opens when the request starts, and both onSuccess and onFailure
				// dismiss it.
				progressDialog = ProgressDialog.show(ContactCloudBackupSettleActivity.this, null, "正在提交，请稍后……");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:本地覆盖云端:" + responseInfo.result);
				// The reply is handled before the dialog is dismissed. On success,
				// localToCloudSuccess has already called finish by this point.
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
	 * Shows the failure toast when parsing throws, the reply is null or has no result, or the
	 * result is anything other than "1". Only "1" records success.
	 */
	protected void localToCloudSuccess(String result) {
		SimpleResultBean mBean = null;
		try {
			mBean = mGson.fromJson(result, SimpleResultBean.class);
		} catch (Exception e) {
			showToast("本地覆盖云端失败", 0);
			return;
		}
		if (mBean == null || mBean.result == null) {
			showToast("本地覆盖云端失败", 0);
			return;
		}
		if (mBean.result != null) {
			if (mBean.result.equals("1")) {
				showToast("本地覆盖云端成功", 0);
				// 记录备份时间
				String lastBackUpTime = DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss");
				// Keys end with the user id, so each account keeps its own last backup time and
				// first-setup flag in the "setting" preferences.
				Utils.savePre(this, "setting", "lastBackUpTime" + Constant.getUser().uid, lastBackUpTime);
				// 点击确定的话表示已设置过备份
				Utils.savePre(this, "setting", "isFirstSetBackUp" + Constant.getUser().uid, "false");
				Intent mIntent = new Intent();
				// Result 200 tells the caller the upload succeeded. The merge and download paths
				// use 300 and 400.
				setResult(200, mIntent);
				finish();
			} else {
				showToast("本地覆盖云端失败", 0);
			}
		}
	}

	private void cloudToLocal() {
		RequestParams params = new RequestParams();
		// This endpoint takes the id under "userId", while seachWebContact sends it as "uid".
		params.addBodyParameter("userId", Constant.getUser().uid + "");
		// 避免请求缓存,清空请求的缓存数据
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/yunfg.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				AbLogUtils.i(TAG, "onStart");
				progressDialog = ProgressDialog.show(ContactCloudBackupSettleActivity.this, null, "正在提交，请稍后……");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:云端覆盖本地:" + responseInfo.result);
				cloudToLocalSuccess(responseInfo.result);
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
	 * Turns the cloud list into local SystemContactBean objects and hands them to
	 * CloudToLocalContactsTask. Any exception during parsing or mapping ends in the failure toast.
	 */
	private void cloudToLocalSuccess(String result) {
		BackupContactBean mBean = null;
		try {
			mBean = mGson.fromJson(result, BackupContactBean.class);
			if (mBean == null || mBean.result == null) {
				showToast("云端覆盖本地失败", 0);
				progressDialog.dismiss();
				return;
			}
			if (mBean.result != null) {
				// Only the result "1" leads to reading backupList. Any other value gives the
				// failure toast.
				if (mBean.result.equals("1")) { // 获取备份的联系人列表
					List<BackupContactBean.SingleContactBean> webList = mBean.backupList;
					// The user id is parsed as an int. A non-numeric uid throws and lands in the
					// catch below.
					int uid = Integer.parseInt(Constant.getUser().uid);
					List<SystemContactBean> saveList = new ArrayList<SystemContactBean>();
					for (int i = 0; i < webList.size(); i++) {
						SystemContactBean bean = new SystemContactBean();
						bean.setUserid(uid);
						// Birth type and sex must be numeric strings, so "1" becomes 1. A
						// non-numeric value throws and aborts the whole list with a failure toast.
						bean.setDatetype(Integer.parseInt(webList.get(i).birthtype)); // 生日类型(1阳历、2农历)
						bean.setSex(Integer.parseInt(webList.get(i).sex));
						bean.setTimebucket(webList.get(i).birth); // 生日
						bean.setAddress(webList.get(i).address);
						bean.setPicPhoto(webList.get(i).imageUrl);
						bean.setCompany(webList.get(i).company);
						bean.setPhoneNum(webList.get(i).tel);
						bean.setDepartment(webList.get(i).department);
						bean.setWebsite(webList.get(i).website);
						bean.setDesplayName(webList.get(i).name); // 姓名
						bean.setMail(webList.get(i).mail);
						saveList.add(bean);
					}
					progressDialog.dismiss();// 关闭加载框
					// When the cloud list is empty, no task starts and no toast or result is
					// given, so the screen stays open.
					if (saveList.size() >= 1) {
						CloudToLocalContactsTask compareTask = new CloudToLocalContactsTask(this, mDatabaseHelper, myAppUtils, saveList);
						compareTask.execute();
					}
				} else {
					showToast("云端覆盖本地失败", 0);
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			showToast("云端覆盖本地失败", 0);
			progressDialog.dismiss();
		}
	}

	/**
	 * 合并联系人
	 */
	private void merge() {
		// Builds the same payload as localToCloud, but sends it to the merge endpoint through
		// mergeHttpUtils with its longer timeout.
		BackupContactBean mBackupContactBean = new BackupContactBean();
		mBackupContactBean.userId = Constant.getUser().uid;
		mBackupContactBean.backupList = new ArrayList<BackupContactBean.SingleContactBean>();
		for (int i = 0; i < contacts.size(); i++) {
			BackupContactBean.SingleContactBean mBackupContactSingleBean = mBackupContactBean.new SingleContactBean();
			mBackupContactSingleBean.birthtype = contacts.get(i).getDatetype() + ""; // 生日类型(1阳历、2农历)
			mBackupContactSingleBean.sex = contacts.get(i).getSex() + ""; // 性别
			mBackupContactSingleBean.birth = contacts.get(i).getTimebucket(); // 生日日期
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
			mBackupContactSingleBean.name = contacts.get(i).getDesplayName(); // 姓名
			if (TextUtils.isEmpty(contacts.get(i).getMail())) {
				mBackupContactSingleBean.mail = "";
			} else {
				mBackupContactSingleBean.mail = contacts.get(i).getMail();
			}
			mBackupContactBean.backupList.add(mBackupContactSingleBean);
		}
		AbLogUtils.i(TAG, "云端合并");
		AbLogUtils.i(TAG, "https://backup-server.example/control/bdyuntb.php");
		AbLogUtils.i(TAG, mGson.toJson(mBackupContactBean));
		RequestParams params = new RequestParams();
		params.addBodyParameter("desc", mGson.toJson(mBackupContactBean));
		// 避免请求缓存,清空请求的缓存数据
		HttpUtils.sHttpCache.clear();
		mergeHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/bdyuntb.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				AbLogUtils.i(TAG, "onStart");
				progressDialog = ProgressDialog.show(ContactCloudBackupSettleActivity.this, null, "正在提交，请稍后……");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:云端合并:" + responseInfo.result);
				mergeSuccess(responseInfo.result);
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
	 * Unlike localToCloudSuccess, this does not finish the activity directly. The merged list from
	 * the server is mapped as in cloudToLocalSuccess and passed to MergeContactsTask.
	 */
	private void mergeSuccess(String result) {
		BackupContactBean mBean = null;
		try {
			mBean = mGson.fromJson(result, BackupContactBean.class);
			if (mBean == null || mBean.result == null) {
				showToast("合并联系人失败", 0);
				progressDialog.dismiss();
				return;
			}
			if (mBean.result != null) {
				if (mBean.result.equals("1")) { // 获取备份的联系人列表
					List<BackupContactBean.SingleContactBean> webList = mBean.backupList;
					int uid = Integer.parseInt(Constant.getUser().uid);
					List<SystemContactBean> saveList = new ArrayList<SystemContactBean>();
					for (int i = 0; i < webList.size(); i++) {
						SystemContactBean bean = new SystemContactBean();
						bean.setUserid(uid);
						bean.setDatetype(Integer.parseInt(webList.get(i).birthtype)); // 生日类型(1阳历、2农历)
						bean.setSex(Integer.parseInt(webList.get(i).sex));
						bean.setTimebucket(webList.get(i).birth); // 生日
						bean.setAddress(webList.get(i).address);
						bean.setPicPhoto(webList.get(i).imageUrl);
						bean.setCompany(webList.get(i).company);
						bean.setPhoneNum(webList.get(i).tel);
						bean.setDepartment(webList.get(i).department);
						bean.setWebsite(webList.get(i).website);
						bean.setDesplayName(webList.get(i).name); // 姓名
						bean.setMail(webList.get(i).mail);
						saveList.add(bean);
					}
					progressDialog.dismiss();// 关闭加载框
					// At least one merged contact starts the task. An empty list skips the task
					// and completes at once through notifyCloudMergeRefresh.
					if (saveList.size() >= 1) {
						MergeContactsTask compareTask = new MergeContactsTask(this, mDatabaseHelper, myAppUtils, saveList);
						compareTask.execute();
					} else { // 如果备份到本地联系人为0,则直接成功，不用创建新的联系人
						showToast("合并联系人成功", 0);
						notifyCloudMergeRefresh();
					}
				} else {
					showToast("合并联系人失败", 0);
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			showToast("合并联系人失败", 0);
			progressDialog.dismiss();
		}
	}

	/**
	 * 云端合并成功监听
	 */
	@Override
	public void notifyCloudMergeRefresh() {
		// Also called directly by mergeSuccess when the merged list is empty. Stores the same
		// per-user preferences as an upload, then finishes with result 300.
		AbLogUtils.i(TAG, "云端合并成功监听");
		// 记录备份时间
		String lastBackUpTime = DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss");
		Utils.savePre(this, "setting", "lastBackUpTime" + Constant.getUser().uid, lastBackUpTime);
		// 点击确定的话表示已设置过备份
		Utils.savePre(this, "setting", "isFirstSetBackUp" + Constant.getUser().uid, "false");
		Intent mIntent = new Intent();
		setResult(300, mIntent);
		finish();
	}

	/**
	 * 云端覆盖本地 成功之后回调此方法，更新界面
	 */
	@Override
	public void notifyCloudToLocalRefresh() {
		// Records the time and first-setup flag like the other paths, then finishes with result
		// 400 so the caller can tell a download apart from an upload or a merge.
		String lastBackUpTime = DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss");
		Utils.savePre(this, "setting", "lastBackUpTime" + Constant.getUser().uid, lastBackUpTime);
		// 点击确定的话表示已设置过备份
		Utils.savePre(this, "setting", "isFirstSetBackUp" + Constant.getUser().uid, "false");
		Intent mIntent = new Intent();
		setResult(400, mIntent);
		finish();
	}

}
