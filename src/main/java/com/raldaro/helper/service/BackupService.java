/*
 * Runs as a bound Android service that backs up the signed-in user's images and contacts. Binding
 * or rebinding loads the database, OSS service and bucket, then schedules the timer task five
 * minutes ahead. That task checks each auto-backup flag and the network type, starts image and/or
 * contact backup, and reschedules itself hourly. Images upload to OSS on a worker thread, which
 * then messages backupHandler; the handler either posts the record list to the server or starts
 * another round. A server reply whose result is "1" saves the records locally, and the backup time
 * is written to the matching preferences file.
 */
package com.raldaro.helper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.google.gson.Gson;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.BackupContactBean;
import com.raldaro.helper.bean.BackupImageBean;
import com.raldaro.helper.bean.ContactBean;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.NetWorkUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class BackupService extends Service {
	 /**
     * 存储数据库工具类对象
     */
	private DbUtils mDbUtils;
	
	/**
	 * Set only in onBind and onRebind, so backupImg depends on the service having been bound
	 * first.
	 */
	private OSSService ossService;
	private OSSBucket bucket;
	private Handler timerHandler;
	
	/**
	 * Images uploaded in the current round; backupImg resets it to zero at the start of each
	 * round.
	 */
	private int successCount = 0;
	/**
	 * Handler messages received; nothing in this class resets it, so once it reaches 10 every
	 * later round goes straight to upload.
	 */
	private int count = 0;

	/**
	 * Filled by backupContact and saved by processContactBackupData, so the save writes whatever
	 * the most recent query returned.
	 */
	private List<ContactBean> allContactList = new ArrayList<ContactBean>();

	/**
	 * Both lists are filled by the worker thread in backupImg and read by backupHandler only after
	 * that thread has sent its message.
	 */
	private List<ImageBean> unBackUpImageBeanList = new ArrayList<ImageBean>();

	private List<ImageBean> backUpSuccessImageBeanList = new ArrayList<ImageBean>(); 
	
	// 所有待备份图片处理完（或重试满10次）后上传备份记录，否则继续备份
	private Handler backupHandler = new Handler(){
		// One message arrives per image round. Upload happens when every pending image succeeded
		// or after ten messages. With no pending images, 0 == 0, so the upload runs immediately.
		// An image whose path has no extension is skipped and never counted, so rounds repeat
		// until count reaches 10.
		public void handleMessage(Message msg) {
			count++;
			if (successCount == unBackUpImageBeanList.size()||count>=10) {
				BackupImageBean mBackupImageBean = new BackupImageBean();
				mBackupImageBean.myId = Constant.getUser().uid;
				mBackupImageBean.backupList = new ArrayList<BackupImageBean.SingleImageBean>();
				for (int i = 0; i < backUpSuccessImageBeanList.size(); i++) {
					BackupImageBean.SingleImageBean singlebean = mBackupImageBean.new SingleImageBean();
					// Each entry is marked isBackUp "1", including images already backed up in
					// earlier rounds, so the server receives the user's full backed-up set.
					singlebean.imageId = backUpSuccessImageBeanList.get(i).getImageId()+"";
					singlebean.userid = backUpSuccessImageBeanList.get(i).getUserid();
					singlebean.cloudAddress=backUpSuccessImageBeanList.get(i).cloudAddress;
					singlebean.imageName = backUpSuccessImageBeanList.get(i).getImageName();
					singlebean.imagePath = backUpSuccessImageBeanList.get(i).getImagePath();
					singlebean.appUserId = Constant.getUser().uid;
					singlebean.isBackUp = "1";
					mBackupImageBean.backupList.add(singlebean);
				}
				Gson mGson = MyApplication.getGson();
				Log.i("BackupService", mGson.toJson(mBackupImageBean));
				upload(mGson.toJson(mBackupImageBean));
			}
			else{
				backupImg();
			}
		};
		};
		
	protected void upload(String uploadData) {
		// 上传的参数
		RequestParams mParams = new RequestParams();
		// The constructor argument is a 10-second connection timeout in milliseconds.
		HttpUtils mHttpUtils = new HttpUtils(10 * 1000);
		mParams.addBodyParameter("desc", uploadData);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.backup.example/control/YunImage.php",
				mParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A failed request does nothing, so the success list and backup time stay
						// as they were until the next round.
						processImgBackupData(responseInfo.result);
					}
				});
	}
	
	protected void processImgBackupData(String result) {
		Log.i("BackupService", result);
		SimpleResultBean mBean = null;
		Gson mGson = new Gson();
		try {
			mBean = mGson.fromJson(result, SimpleResultBean.class);
		} catch (Exception e) {
		}
		// A result of "1" means the server accepted the records. Only then are the image rows,
		// which now hold cloud addresses, saved to the database.
		if(mBean != null && "1".equals(mBean.result)){
			try {
				mDbUtils.saveOrUpdateAll(backUpSuccessImageBeanList);
				Toast.makeText(getApplicationContext(), "风采墙备份完毕", Toast.LENGTH_SHORT).show();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// Runs whatever the reply was, even unparseable, so the list is emptied and the backup
		// time is recorded on every response.
		backUpSuccessImageBeanList.clear();
		SharedPreferences sp = getSharedPreferences("img_backup_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("backup_time", DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss")).commit();
	}
	
	@Override
	public void onCreate() {
		Log.e("BackupService", "onCreate");
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("BackupService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Hands bound clients a direct reference to this service instance.
	 */
	public class BackupBinder extends Binder {
		public BackupService getService() {
			return BackupService.this;
		}
	}
	
	private void backupImg() {
		// Lists and successCount are reset on the calling thread before the worker starts; count
		// is left unchanged.
		mDbUtils = MyApplication.databaseHelper.getDb();
		unBackUpImageBeanList.clear();
		backUpSuccessImageBeanList.clear();
		successCount=0;
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<ImageBean> allImageBeans = null;
				try {
					allImageBeans = mDbUtils.findAll(Selector.from(
							ImageBean.class).where("appUserId", "==",
									Constant.getUser().uid));
					for (ImageBean imageBean : allImageBeans) {
						// A null isBackUp counts as "0", meaning not yet backed up.
						if(imageBean.isBackUp==null||imageBean.isBackUp.equals("0")){
							unBackUpImageBeanList.add(imageBean);
						}
						else{
							backUpSuccessImageBeanList.add(imageBean);
						}
					}
					for (int i = 0; i < unBackUpImageBeanList.size(); i++) {
						ImageBean mImageBean = unBackUpImageBeanList.get(i);
						String path = mImageBean.getImagePath();
						String fileType = path;
						// Takes the suffix from the last dot in the whole path, e.g.
						// "/sdcard/a.jpg" gives ".jpg"; a path with no dot gives "" and the image
						// is skipped.
						fileType = fileType.lastIndexOf(".") < 0 ? "" : fileType.substring(fileType.lastIndexOf("."));
						if(!TextUtils.isEmpty(fileType)){
							// Name is uid + 14-digit timestamp + loop index + extension; the index
							// keeps names distinct when several images upload within the same
							// second.
							String imageName = Constant.getUser().uid
									+ DateUtils.getNowDateShort("yyyyMMddHHmmss")
									+ i + fileType;
							if(ossService==null){
								System.out.println("11111111");
							}
							OSSFile bigfFile = ossService.getOssFile(bucket,
									"yeUploads/" + imageName);
							// 去掉路径前缀（如 "file://"）得到本地文件路径
							bigfFile.setUploadFilePath(path.substring(7),
									"application/octet-stream");
							try{
								bigfFile.upload();
								// Local path is replaced by the cloud URL, so after saving the row
								// no longer points at the device file.
								mImageBean.cloudAddress = "http://storage.backup.example/yeUploads/" + imageName;
								mImageBean.setImagePath("http://storage.backup.example/yeUploads/" + imageName);
								mImageBean.isBackUp  = "1";
								backUpSuccessImageBeanList.add(mImageBean);
								successCount++;
							}
							catch(Exception e){
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when the query or loop threw, so the handler still runs for every
				// round.
				Message message = Message.obtain();
				backupHandler.sendMessage(message);
			}
		});
		mThread.start();
	}

	
	
	private void backupContact() {
		// Query failure returns before any request is sent, leaving allContactList unchanged.
		mDbUtils = MyApplication.databaseHelper.getDb();
		Gson mGson = new Gson();
		// 获取本地数据库的所有联系人实例
		try {
			allContactList = mDbUtils
					.findAll(Selector.from(ContactBean.class)
							.where("userid", "==", Constant.getUser().uid)
							.and("type", "==", "1"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// 创建一个联系人备份的新对象
		BackupContactBean mBackupContactBean = new BackupContactBean();
		mBackupContactBean.myId = Constant.getUser().uid;
		mBackupContactBean.backupList = new ArrayList<BackupContactBean.SingleContactBean>();
		// 将从本地数据库查询出来的信息，复制到新对象中
		for (int i = 0; i < allContactList.size(); i++) {
			BackupContactBean.SingleContactBean mBackupContactSingleBean = mBackupContactBean.new SingleContactBean();
			mBackupContactSingleBean.id = allContactList.get(i).getId();
			mBackupContactSingleBean.userid = allContactList.get(i).getUserid();
			mBackupContactSingleBean.contactId = allContactList.get(i)
					.getContactId();
			mBackupContactSingleBean.desplayName = allContactList.get(i)
					.getDesplayName();
			mBackupContactSingleBean.phoneNum = allContactList.get(i)
					.getPhoneNum();
			mBackupContactSingleBean.sortKey = allContactList.get(i)
					.getSortKey();
			mBackupContactSingleBean.photoId = allContactList.get(i)
					.getPhotoId();
			mBackupContactSingleBean.lookUpKey = allContactList.get(i)
					.getLookUpKey();
			mBackupContactSingleBean.formattedNumber = allContactList.get(i)
					.getFormattedNumber();
			mBackupContactSingleBean.pinyin = allContactList.get(i).getPinyin();
			mBackupContactSingleBean.gBirthday = allContactList.get(i)
					.getgBirthday();
			mBackupContactSingleBean.nBirthday = allContactList.get(i)
					.getnBirthday();
			mBackupContactSingleBean.birthdayType = allContactList.get(i).getBirthdayType();
			mBackupContactSingleBean.cTime = allContactList.get(i).getcTime();
			mBackupContactSingleBean.alarmid = allContactList.get(i).getAlarmid();
			mBackupContactSingleBean.remindDays = allContactList.get(i).getRemindDays();
			mBackupContactSingleBean.picPhoto = allContactList.get(i).getPicPhoto();
			mBackupContactSingleBean.sex = allContactList.get(i).getSex();
			// State is set to 1 on the local entity itself, so both the request body and the later
			// saveOrUpdateAll carry state 1.
			allContactList.get(i).setState(1);
			mBackupContactSingleBean.state = allContactList.get(i).getState();
			mBackupContactSingleBean.content = allContactList.get(i).getContent();
			mBackupContactSingleBean.matter = allContactList.get(i).getMatter();
			mBackupContactSingleBean.remarks = allContactList.get(i).getRemarks();
			mBackupContactSingleBean.photoWall = allContactList.get(i).getPhotoWall();
			mBackupContactSingleBean.type = allContactList.get(i).getType();
			mBackupContactBean.backupList.add(mBackupContactSingleBean);
		}
		HttpUtils mHttpUtils = new HttpUtils(10 * 1000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("desc", mGson.toJson(mBackupContactBean));
		// Empties xUtils' shared static HTTP cache before the POST is sent.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.backup.example/control/Synchro.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processContactBackupData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	protected void processContactBackupData(String result) {
		Gson mGson = new Gson();
		mDbUtils = MyApplication.databaseHelper.getDb();
		SimpleResultBean mBean = null;
		try {
			mBean = mGson.fromJson(result, SimpleResultBean.class);
		} catch (Exception e) {
			// An unparseable reply returns early, so neither the contacts nor the backup time are
			// saved.
			return;
		}
		if (mBean != null && mBean.result != null) {
			if(mBean.result.equals("1")){
				try {
					mDbUtils.saveOrUpdateAll(allContactList);
					Toast.makeText(getApplicationContext(), "联系人备份完毕", Toast.LENGTH_SHORT).show();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Backup time is written for any reply that has a result, accepted or not.
			SharedPreferences sp = getSharedPreferences("contact_backup_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("backup_time", DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss")).commit();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("BackupService", "onBind");
		if (timerHandler == null) {
			timerHandler = new Handler();
		}
		IBinder mBinder = new BackupBinder();
		mDbUtils = MyApplication.databaseHelper.getDb();
		ossService = MyApplication.getOSSService();
		bucket = ossService.getOssBucket(MyApplication.bucketName);
		// First timer run is five minutes after binding; each bind posts a new run.
		timerHandler.postDelayed(runnable, 1000 * 60 * 5);
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("BackupService", "onUnbind");
		if (timerHandler != null) {
			// Cancels pending timer runs so no backup starts while the service is unbound.
			timerHandler.removeCallbacks(runnable);
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		Log.e("BackupService", "onRebind");
		if (timerHandler == null) {
			timerHandler = new Handler();
		}
		mDbUtils = MyApplication.databaseHelper.getDb();
		ossService = MyApplication.getOSSService();
		bucket = ossService.getOssBucket(MyApplication.bucketName);
		timerHandler.postDelayed(runnable, 1000 * 60 * 5);
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		Log.e("BackupService", "onDestroy");
		if (timerHandler != null) {
			timerHandler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	// 每小时检查一次自动备份设置与网络状态，执行图片和联系人备份
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Images need the auto flag and WiFi. Contacts need the auto flag and any network
			// except none, 2G or unknown. Both preferences files default the flag to false.
			SharedPreferences mImgBackupSP = getSharedPreferences(
					"img_backup_sp", Context.MODE_PRIVATE);
			boolean imgAntuoBackup = mImgBackupSP.getBoolean(
					"antubackup", false);
			NetWorkUtils.NetState netType = NetWorkUtils.getNetType(MyApplication
					.getContext());
			if (imgAntuoBackup == true) {
				if (netType == NetWorkUtils.NetState.NET_WIFI) {
					backupImg();
				}
			}
			SharedPreferences mContactBackupSP = getSharedPreferences(
					"contact_backup_sp", Context.MODE_PRIVATE);
			boolean contactAntuoBackup = mContactBackupSP.getBoolean(
					"antubackup", false);
			if (contactAntuoBackup == true) {
				if (netType != NetWorkUtils.NetState.NET_NO && netType != NetWorkUtils.NetState.NET_2G
						&& netType != NetWorkUtils.NetState.NET_UNKNOWN) {
					backupContact();
				}
			}
			// Reschedules itself one hour later; onUnbind and onDestroy remove it.
			timerHandler.postDelayed(this, 1000 * 60 * 60);
		};
	};

}
