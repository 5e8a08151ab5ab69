/*
 * Backs up the signed-in user's image records and restores them, using the local image database,
 * an OSS bucket and a backup server. A backup runs in stages. A worker thread uploads every
 * not-yet-backed-up image file to the bucket. A main-thread handler then decides whether to retry
 * or to send the backed-up records to the server as JSON. After the server answers, the records
 * are saved locally. The two record lists and the two counters are shared state across these
 * steps; a download pulls the server's records into the database, and both flows refresh the cloud
 * count.
 */
package com.raldaro.helper.activity.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.google.gson.Gson;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.BackupImageBean;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片云备份
 * 
 */
public class ImageCloudBackupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	private TextView tv_backupimg_cloud;
	private TextView tv_backupimg_latelytime;
	private ProgressBar mProgressBar;
	private RelativeLayout rl_back,rl_down;
	
	/**
	 * Taken from the application in initData; the bucket is resolved once from it, and each upload
	 * uses both.
	 */
	private OSSService ossService;
	private OSSBucket bucket;
	/**
	 * Records to report to the server: images already marked backed up plus those uploaded in this
	 * pass; written to the database and cleared only after the server replies.
	 */
	private List<ImageBean> backUpSuccessImageBeanList;
	/**
	 * Images found unbacked in the current pass; its size is the target successCount must reach
	 * for the backup to finish without retrying.
	 */
	private List<ImageBean> unBackUpImageBeanList;
	private DbUtils mDbUtils;
	/**
	 * Uploads that succeeded in the current pass; reset at the start of each pass.
	 */
	private int successCount = 0;
	//备份重试次数，最多10次
	private int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_backup_img);
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	
	@Override
	public void initData() {
		// Runs at the end of initView, so tv_backupimg_cloud is already bound when refreshSum's
		// callback writes to it.
		ossService = MyApplication.getOSSService();
		bucket = ossService.getOssBucket(MyApplication.bucketName);
		backUpSuccessImageBeanList = new ArrayList<ImageBean>();
		unBackUpImageBeanList = new ArrayList<ImageBean>();
		//获取云端图片数量
		refreshSum();
	}


	/**
	 * 刷新云端数量
	 */
	private void refreshSum() {
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("uid", Constant.getUser().uid);
		// The server answers with a result flag and a sum; a result of "0" means the count is not
		// available.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/YunImageCount.php", mParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				SimpleResultBean mBean;
				try {
					mBean = mGson.fromJson(responseInfo.result, SimpleResultBean.class);
				} catch (Exception e) {
					// An unparsable reply leaves the label showing whatever it held before.
					return;
				}
				if(mBean!=null&&!mBean.result.equals("0")){
					tv_backupimg_cloud.setText("云端:"+mBean.sum);
				}else{
					tv_backupimg_cloud.setText("云端:未知");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public void initView() {
		// The database handle is needed here, before initData, because the local image count is
		// read straight away.
		mDbUtils = MyApplication.databaseHelper.getDb();
		
		((TextView)findViewById(R.id.tv_title)).setText("图片备份");
		TextView tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.selector_btn_back);
		tv_left.setOnClickListener(this);
		
		
		TextView tv_backupimg_local = (TextView)findViewById(R.id.tv_backupimg_local);
		List<ImageBean> allImageBeans = null;
		try {
			allImageBeans = mDbUtils.findAll(ImageBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(allImageBeans==null){
			tv_backupimg_local.setText("获取图片错误");
		}else{
			tv_backupimg_local.setText("图片:"+allImageBeans.size());
		}
		
		tv_backupimg_cloud = (TextView)findViewById(R.id.tv_backupimg_cloud);
		tv_backupimg_cloud.setText("云端未知:");
		
		tv_backupimg_latelytime = (TextView)findViewById(R.id.tv_backupimg_latelytime);
		SharedPreferences sp = getSharedPreferences("img_backup_sp", Context.MODE_PRIVATE);
		tv_backupimg_latelytime.setText("最近一次的备份:"+sp.getString("backup_time", "未备份"));
		
		mProgressBar = (ProgressBar)findViewById(R.id.pb_backupimg);
		mProgressBar.setVisibility(View.INVISIBLE);
		
		// Restores the toggle from the same preference key that onCheckedChanged writes.
		boolean antuoBackup = getSharedPreferences("img_backup_sp", Context.MODE_PRIVATE).getBoolean("antubackup", false);
		
		ToggleButton mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        mTogBtn.setChecked(antuoBackup);
        mTogBtn.setOnCheckedChangeListener(this);
		
		rl_back = (RelativeLayout)findViewById(R.id.rl_cloud_backup);
		rl_down = (RelativeLayout)findViewById(R.id.rl_cloud_imgdown);
		
		rl_back.setOnClickListener(this);
		rl_down.setOnClickListener(this);
		initData();
	}

	/**
	 * 初始化点击监听
	 */
	@Override
	public void initListener() {
		
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cloud_backup:
			//备份图片到阿里云，再备份到本地服务器
			count = 0;
			backupImg();
			// Disabled until processUploadData finishes, so a second backup cannot run over the
			// same shared lists.
			rl_back.setClickable(false);
			break;
		case R.id.rl_cloud_imgdown:
			//从服务器下载图片信息到本地
			count = 0;
			downloadImg();
			break;
		case R.id.tv_left:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 从服务器下载图片信息
	 */
	private void downloadImg() {
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("uid", Constant.getUser().uid);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/DownImage.php", mParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processDownloadData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}


	/**
	 * 处理服务器返回来的图片信息
	 * @param result
	 */
	protected void processDownloadData(String result) {
		Log.i(TAG, result);
		BackupImageBean mBackupImageBean;
		try {
			 mBackupImageBean = mGson.fromJson(result, BackupImageBean.class);
		} catch (Exception e) {
			Toast.makeText(mContext, "图片下载失败json", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mBackupImageBean==null||mBackupImageBean.result==null){
			Toast.makeText(mContext, "图片下载失败result", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(mBackupImageBean.result.equals("0")){
			Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
		}else{
			List<ImageBean> saveList = new ArrayList<ImageBean>();
			List<BackupImageBean.SingleImageBean> backupList = mBackupImageBean.backupList;
				for (BackupImageBean.SingleImageBean singleImageBean : backupList) {
				// 本机已有同一imageId的图片就更新那一行，否则新增
				List<ImageBean> rows = MyApplication.databaseHelper.findWhere(ImageBean.class, WhereBuilder.b("imageId", "=", singleImageBean.imageId));
				// Reusing the existing row keeps its database identity, so saveOrUpdateAll updates
				// that row instead of adding a duplicate; an unmatched imageId gets a new bean and
				// is inserted.
				ImageBean saveBean = rows == null || rows.isEmpty() ? new ImageBean() : rows.get(0);
				saveBean.setUserid(singleImageBean.userid);
				saveBean.setImageId(singleImageBean.imageId);
				saveBean.cloudAddress = singleImageBean.cloudAddress;
				saveBean.setImagePath(singleImageBean.imagePath);
				saveBean.setImageName(singleImageBean.imageName);
				saveBean.isBackUp = singleImageBean.isBackUp;
				saveBean.appUserId = singleImageBean.appUserId;
				saveList.add(saveBean);
			}
			try {
				// All rows are written in one call after the loop; a DbException only prints a
				// trace, and no toast is shown.
				mDbUtils.saveOrUpdateAll(saveList);
				Toast.makeText(mContext, "图片同步完毕", Toast.LENGTH_SHORT).show();
				refreshSum();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 备份图片到云
	 */
	private void backupImg() {
		// Every pass, including a retry started by the handler, resets the counter and both lists
		// before querying the database again.
		successCount = 0;
		unBackUpImageBeanList.clear();
		backUpSuccessImageBeanList.clear();
		tv_backupimg_latelytime.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					//1找到所有未备份的图片,只查自己的，其他人的不要。
					List<ImageBean> allImageBeans = mDbUtils.findAll(Selector.from(ImageBean.class).where("appUserId", "==", Constant.getUser().uid) );
					AbLogUtils.i(TAG,"allImageBeans:"+allImageBeans.size());
					for (ImageBean imageBean : allImageBeans) {
						// A null or "0" flag counts as not backed up; any other value puts the
						// record straight into the report list.
						if(imageBean.isBackUp==null||imageBean.isBackUp.equals("0")){
							//没有备份的
							unBackUpImageBeanList.add(imageBean);
						}else{
							backUpSuccessImageBeanList.add(imageBean);
						}
					}
					AbLogUtils.i(TAG,"unBackUpImageBeanList:"+unBackUpImageBeanList.size());
					//2上传到阿里云
					for (int i = 0; i < unBackUpImageBeanList.size(); i++) {
						ImageBean imageBean = unBackUpImageBeanList.get(i);
						String  imagePath = imageBean.getImagePath();
						// The extension is taken from the last dot, e.g. ".../a.jpg" gives ".jpg";
						// a path with no dot yields "" and is skipped below without counting as a
						// success.
						String typeName = imagePath.lastIndexOf(".") < 0 ? "" : imagePath.substring(imagePath.lastIndexOf("."));
						if(!TextUtils.isEmpty(typeName)){
							// Adding the loop index keeps names unique within one second, e.g. uid
							// + timestamp + "3" + ".jpg" for the fourth image.
							String imageName = Constant.getUser().uid+DateUtils.getNowDateShort("yyyyMMddHHmmss")+i+typeName;//同一秒的多张图不同名
							OSSFile bigfFile = ossService.getOssFile(bucket, "yeUploads/"+imageName);
							// The first seven characters of the stored path are dropped before it
							// is given to the uploader as the local file.
							bigfFile.setUploadFilePath(imagePath.substring(7), "application/octet-stream");
							try {
								// A blocking upload, which is why the loop runs on a worker
								// thread; a failed upload is swallowed and only leaves
								// successCount short of the target.
								bigfFile.upload();
								//上传成功
								imageBean.cloudAddress = "http://image-bucket.example/yeUploads/"+imageName;
								imageBean.setImagePath("http://image-bucket.example/yeUploads/"+imageName);
								imageBean.isBackUp = "1";
								backUpSuccessImageBeanList.add(imageBean);
								successCount++;
							} catch (Exception e) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = Message.obtain();
				// The message carries no data; it just hands control to the handler, which reads
				// the shared fields on the main thread.
				backupHandler.sendMessage(message);
			}
		}).start();
	}
	
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity, and its code runs
	 * there.
	 */
	private Handler backupHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			count++;
			// Finishes when every unbacked image uploaded, or on the tenth pass with whatever
			// succeeded. Example: 5 unbacked, 4 uploaded, count 3 means another backupImg pass.
			if(successCount==unBackUpImageBeanList.size()||count>=10){
				BackupImageBean mBackupImageBean = new BackupImageBean();
				mBackupImageBean.myId = Constant.getUser().uid;
				mBackupImageBean.backupList = new ArrayList<BackupImageBean.SingleImageBean>();
				//3.组装已备份图片的信息
				//新建一个JavaBean
				for (int i = 0; i < backUpSuccessImageBeanList.size(); i++) {
					BackupImageBean.SingleImageBean singlebean = mBackupImageBean.new SingleImageBean();
					singlebean.imageId = backUpSuccessImageBeanList.get(i).getImageId()+"";
					singlebean.userid = backUpSuccessImageBeanList.get(i).getUserid();
					singlebean.cloudAddress = backUpSuccessImageBeanList.get(i).cloudAddress;
					singlebean.imageName = backUpSuccessImageBeanList.get(i).getImageName();
					singlebean.imagePath = backUpSuccessImageBeanList.get(i).getImagePath();
					// Every entry is tagged with the current uid and marked backed up, whatever
					// its local flags say.
					singlebean.appUserId = Constant.getUser().uid;
					singlebean.isBackUp = "1";
					mBackupImageBean.backupList.add(singlebean);
				}
				//把数据备份到本公司服务器
				//把这个javaBean 转化为json
				Gson mGson = MyApplication.getGson();
				// The JSON is sent as one form field; the progress UI stays visible until this
				// request returns.
				upload(mGson.toJson(mBackupImageBean));
				return;
			}
			// A retry repeats the whole query-and-upload pass; nothing from this pass has been
			// saved to the database yet.
			backupImg();
		};
	};
	
	
	/**
	 * 上传到服务器
	 * @param uploadData
	 */
	protected void upload(String uploadData) {
		Log.i(TAG, uploadData);
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("desc", uploadData);
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://backup-server.example/control/YunImage.php", mParams, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processUploadData(responseInfo.result);
				// Hidden only after processUploadData has run, so the refreshed backup time is set
				// before the label becomes visible again.
				mProgressBar.setVisibility(View.INVISIBLE);
				tv_backupimg_latelytime.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressBar.setVisibility(View.INVISIBLE);
				tv_backupimg_latelytime.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "本地服务器备份失败", Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * 上传到服务器，返回处理
	 * @param result
	 */
	protected void processUploadData(String result) {
		SimpleResultBean mBean = null;
		try {
			// A parse failure leaves mBean null, so the toast below also appears.
			mBean = mGson.fromJson(result, SimpleResultBean.class);
		} catch (Exception e) {
			Toast.makeText(mContext, "图片备份失败json", Toast.LENGTH_SHORT).show();
		}
		if(mBean==null||mBean.result==null){
			Toast.makeText(mContext, "图片备份失败result", Toast.LENGTH_SHORT).show();
		}else if(mBean.result.equals("1")){
			//备份成功
			try {
				//4.保存信息到本地数据库
				mDbUtils.saveOrUpdateAll(backUpSuccessImageBeanList);
				Toast.makeText(mContext, "图片备份成功", Toast.LENGTH_SHORT).show();
				refreshSum();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(mContext, "图片备份失败0", Toast.LENGTH_SHORT).show();
		}
		// These final steps run on every outcome: the list is emptied, the current time is stored
		// as the last backup time, and the backup button is re-enabled.
		backUpSuccessImageBeanList.clear();
		SharedPreferences sp = getSharedPreferences("img_backup_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("backup_time", DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss")).commit();
		tv_backupimg_latelytime.setText("最近一次的备份:"+sp.getString("backup_time", "未备份"));
		rl_back.setClickable(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only stores the preference; in the code shown it is read back only to set the toggle in
		// initView.
		SharedPreferences sp = getSharedPreferences("img_backup_sp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(isChecked){
			editor.putBoolean("antubackup", true);
		}else{
			editor.putBoolean("antubackup", false);
		}
		 editor.commit();
	}

}
