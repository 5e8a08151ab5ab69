/*
 * Finishes a sign-up by taking the phone number, SMS code, name, sex and password passed in the
 * launching Intent, letting the user set a birth date and a head photo, and POSTing everything to
 * the registration endpoint. Confirm sends the chosen birth date and photo file. Skip sends a
 * fixed date and an empty photo. Both requests show a progress dialog and pass the server reply to
 * registerSuccess. On success, registerSuccess stores the login data and opens MainActivity. Photo
 * picking goes through GetPhotoFromAlbum, and the crop counter ties the dialog choice,
 * onActivityResult and the Success callback together.
 */
package com.raldaro.helper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DatePickDialogUtil;
import com.raldaro.helper.utils.GetPhotoFromAlbum;
import com.raldaro.helper.utils.PhotoCallBack;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * Implements PhotoCallBack so that GetPhotoFromAlbum can report the picked image path through
 * Success or Failed.
 */
public class RegisterActivity3 extends BaseActivity implements
		PhotoCallBack {
	
	@ViewInject(R.id.layout_back)
	RelativeLayout layout_back;

	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	
	@ViewInject(R.id.img_head)
	ImageView img_head;
		
	@ViewInject(R.id.tv_skip)
	TextView tv_skip;
	
	@ViewInject(R.id.btn_confirm)
	Button btn_confirm;
	
	
	@ViewInject(R.id.tv_birth)
	TextView  tv_birth;
	
	
	/**
	 * These five values are read once in initData from Intent extras and are null if an extra is
	 * absent; the requests append "" to them, so a null is sent as the text "null".
	 */
	private String phoneNumber;
	private String msgCode;
	private String name;
	private String	 sex;
	private String  pwd;

	/**
	 * Local file path of the chosen head image, set only by initHead with a non-empty path; while
	 * it is null or empty no file is uploaded.
	 */
	private String photo;
    /**
     * Created in each request's onStart and dismissed in onSuccess or onFailure, so it lives for
     * one request at a time.
     */
    private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		// Must run after setContentView so the @ViewInject fields are bound before initView and
		// initListener touch them.
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();

	}

	@Override
	void keepLong(Bundle savedInstanceState) {
	}

	@Override
	public void initData() {
		Intent mIntent = getIntent();
		phoneNumber = mIntent.getStringExtra("phoneNumber");
		msgCode = mIntent.getStringExtra("msgCode");
		name = mIntent.getStringExtra("name");
		sex = mIntent.getStringExtra("sex");
		pwd = mIntent.getStringExtra("pwd");
	}

	@Override
	public void initView() {
		// Title marks this screen as step two of two.
		tv_title.setText("完善资料 (2/2)");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.img_head:
			headImgClick();
			break;
		case R.id.btn_confirm:
			confirmButtonClick();
			break;
		case R.id.tv_birth:
			birthClick();
			break;
		case R.id.tv_skip:
			skipButtonClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hands the current text of tv_birth to the picker as its starting value; sendRegistger later
	 * sends whatever text tv_birth holds as the age field.
	 */
	void birthClick(){
		String time=tv_birth.getText().toString().trim();
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
				RegisterActivity3.this,time);
		dateTimePicKDialog.dateTimePicKDialog(tv_birth);
	}

	void headImgClick() {
		showImagePickDialog();
	}

	void skipButtonClick() {
		skipRegistger();

	}
	
	void confirmButtonClick(){
		sendRegistger();
	}
	
	/**
	 * Sends the same fields as sendRegistger, but with a fixed birth date and an empty photo
	 * value.
	 */
	void skipRegistger(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phoneNumber+"");
		params.addBodyParameter("pwd", pwd+"");
		params.addBodyParameter("myname", name+"");
		params.addBodyParameter("sex", sex+"");
		params.addBodyParameter("age", "1990-01-01");
		params.addBodyParameter("code", msgCode+"");
		params.addBodyParameter("photo", "");
		params.addBodyParameter("deviceType", "1");


		AbLogUtils.i(TAG, "tel "+phoneNumber);
		AbLogUtils.i(TAG, "myname "+name);
		AbLogUtils.i(TAG, "sex "+sex);

		// Empties the shared HttpUtils response cache before posting.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://register.example/control/UserResult.php", params,
				new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog
								.show(RegisterActivity3.this,
										null, "正在完成注册，请稍后……");
					}

					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					public void onSuccess(ResponseInfo<String> responseInfo) { 
						AbLogUtils.i(TAG,"接收请求消息:是否可以注册  "+responseInfo.result);
				        registerSuccess(responseInfo.result);
				        progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    " + msg);
						showToast("网络请求异常", 0);
						progressDialog.dismiss();
					}

				});
	}
	
	void skipRegisterSuccess(String result){
		UserBean  mBean =mGson.fromJson(result, UserBean.class);
		if(mBean.result==null){
			showToast("数据异常", 0);
			return;
		}
		if( mBean.result.equals("0")){
			showToast("注册失败", 0);
		}else if( mBean.result.equals("1")){
			
	
			Utils.savePre(this, "user", "phoneNumber", phoneNumber);
			Utils.savePre(this, "user", "password", pwd);
			mBean.myToString();
			Constant.setUser(mBean);
			Intent mIntent=new Intent(this,MainActivity.class);
			startActivity(mIntent);
			finish();			
		}else{
			showToast("数据异常", 0);
		}
		
	}
	

	

	
	
	void sendRegistger(){
		
		String title="";
		
		String birth=tv_birth.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phoneNumber+"");
		params.addBodyParameter("pwd", pwd+"");
		params.addBodyParameter("myname", name+"");
		params.addBodyParameter("sex", sex+"");
		params.addBodyParameter("age", birth+"");
		params.addBodyParameter("code", msgCode+"");
		// A non-empty path whose file no longer exists adds no photo parameter at all, while an
		// empty path sends an empty string.
		if (!TextUtils.isEmpty(photo)) {
			File file = new File(photo);
			if (file.exists()) {
				Log.i(TAG, "photo" + file.getName());
				params.addBodyParameter("photo", file);
			}
		} else {
			params.addBodyParameter("photo", "");
			Log.i(TAG, "photo ");
		}
		params.addBodyParameter("deviceType", "1");

		AbLogUtils.i(TAG, "tel "+phoneNumber);
		AbLogUtils.i(TAG, "myname "+name);
		AbLogUtils.i(TAG, "sex "+sex);
		AbLogUtils.i(TAG, "age "+birth);
		AbLogUtils.i(TAG, "title "+title);
		

		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://register.example/control/UserResult.php", params,
				new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog
								.show(RegisterActivity3.this,
										null, "正在完成注册，请稍后……");
					}

					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					public void onSuccess(ResponseInfo<String> responseInfo) { 
						AbLogUtils.i(TAG,"接收请求消息:是否可以注册  "+responseInfo.result);
				        registerSuccess(responseInfo.result);
				        progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    " + msg);
						showToast("网络请求异常", 0);
						progressDialog.dismiss();
					}

				});
	}
	/**
	 * Parses the reply with Gson into a UserBean and branches on its result. A result of "1"
	 * registers the user, "0" shows the failure toast, and null or any other value shows the data
	 * error toast.
	 */
	void registerSuccess(String result){
		UserBean  mBean =mGson.fromJson(result, UserBean.class);
		if(mBean.result==null){
			showToast("数据异常", 0);
			return;
		}
		if( mBean.result.equals("0")){
			showToast("注册失败", 0);
		}else if( mBean.result.equals("1")){
			
	
			// Saves the phone, password and returned uid in the "user" preferences and publishes
			// the bean through Constant.setUser before MainActivity starts. finish removes this
			// screen, so Back does not return to registration.
			Utils.savePre(this, "user", "phoneNumber", phoneNumber);
			Utils.savePre(this, "user", "password", pwd);
			Utils.savePre(this, "user", "uid", mBean.uid);
			mBean.myToString();
			Constant.setUser(mBean);
			Intent mIntent=new Intent(this,MainActivity.class);
			startActivity(mIntent);
			finish();			
			Utils.savePre(this, "user", "uid", mBean.uid);
		}else{
			showToast("数据异常", 0);
		}
		
	}
	

	void backButtonClick() {
		finish();
	}



	/**
	 * The activity itself is the listener, so taps on all five views reach the onClick switch by
	 * view id.
	 */
	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);		
		tv_skip.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_birth.setOnClickListener(this);
	}

	private int crop;

	/**
	 * Resets crop to 0 on every opening. Choosing either item raises it to 1 before the camera or
	 * gallery starts, while the Back button leaves it at 0.
	 */
	public void showImagePickDialog() {
		String title = "获取图片方式";
		String[] choices = new String[] { "拍照", "从手机中选择" };
		crop = 0;
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							crop++;
							GetPhotoFromAlbum.ChooseWay(RegisterActivity3.this,
									GetPhotoFromAlbum.PHOTO_REQUEST_CAMERA);
							break;
						case 1:
							crop++;
							GetPhotoFromAlbum.ChooseWay(RegisterActivity3.this,
									GetPhotoFromAlbum.PHOTO_REQUEST_GALLERY);
							break;
						}
					}
				}).setNegativeButton("返回", null).show();
	}


	// crop counts the pick choice and the returned result; the head is shown once both happened
	@Override
	public void Success(String path) {
		if (crop == 2) {
			initHead(path);
		}
	}

	/**
	 * Only shows a toast; photo and the head image stay as they were, so an earlier pick is still
	 * uploaded on confirm.
	 */
	@Override
	public void Failed(String errormsg) {
		showToast("载入头像失败", 0);
	}

	/**
	 * Only RESULT_OK results for the three photo request codes are handled. The crop flag true is
	 * passed to GetPhoto, and crop is raised after that call returns. Example: gallery picked
	 * gives crop 1, and its result makes crop 2 once GetPhoto returns. A Success call arriving
	 * during that GetPhoto call still sees 1 and shows nothing, while one arriving afterwards sees
	 * 2 and shows the head.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GetPhotoFromAlbum.PHOTO_REQUEST_GALLERY:
			case GetPhotoFromAlbum.PHOTO_REQUEST_CUT:
			case GetPhotoFromAlbum.PHOTO_REQUEST_CAMERA:
				GetPhotoFromAlbum.GetPhoto(this, requestCode, data, true,
						this);
				crop++;
				break;
			default:
				break;
			}


		}
	}

	void initHead(String path) {
		if (!TextUtils.isEmpty(path)) {
			photo = path;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_upload_head)
					.showImageOnFail(R.drawable.icon_upload_head).cacheInMemory(true)
					.cacheOnDisc(true).build();
			mImageLoader.displayImage("file://" + path, img_head, options);
		} else {
			img_head.setImageResource(R.drawable.icon_upload_head);
		}
	}
}
