/*
 * Second step of binding. It takes the number and typed SMS code from the intent extras, asks for
 * a password twice, and posts number, code, password and the current user's openid to the bind
 * endpoint. On reply "1" it saves number and password in the "user" preferences, sets tel on the
 * in-memory user and opens MainActivity, finishing itself; other replies only show toasts.
 * initView must run after ViewUtils.inject, since the back button and title are looked up inside
 * the injected include_head.
 */
package com.raldaro.helper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class BindPhonePwdActivity extends BaseActivity {

	@ViewInject(R.id.include_head)
	View include_head;
	/**
	 * Not injected directly; found inside include_head in initView.
	 */
	private RelativeLayout layout_back;
	private TextView tv_title;
	/** 密码1 */
	@ViewInject(R.id.et_pwd_1)
	EditText et_pwd_1;
	/** 密码2 */
	@ViewInject(R.id.et_pwd_2)
	EditText et_pwd_2;
	// 完成按钮
	@ViewInject(R.id.btn_complete)
	Button btn_complete;
	private String phoneNumber;
	private String msgCode;// 用户输入的短信验证码
	/**
	 * Kept so CheckIsBind can store the password after the reply, since the callback does not
	 * carry it.
	 */
	private String myPwd;// 最终有可能设置密码
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone_pwd);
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
		// The keys "phoneNumber" and "msgCode" must match those BindPhoneActivity puts; a missing
		// extra leaves the field null.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		msgCode = getIntent().getStringExtra("msgCode");
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("设置密码");
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_complete:
			completeButtonClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击完成按钮
	 */
	void completeButtonClick() {
		String pwd_first = et_pwd_1.getText().toString().trim();
		String pwd_second = et_pwd_2.getText().toString().trim();
		// Both entries must reach six characters after trimming before equality is compared, e.g.
		// "12345" is rejected for length first.
		if (TextUtils.isEmpty(pwd_first) || pwd_first.length() < 6) {
			showToast("密码长度不够", 0);
		} else if (TextUtils.isEmpty(pwd_second) || pwd_second.length() < 6) {
			showToast("密码长度不够", 0);
		} else if (!pwd_first.equals(pwd_second)) {
			showToast("两次密码不一致", 0);
		} else {
			// 发送绑定请求
			sendBindPhone(pwd_second);
		}
	}

	/**
	 * 根据OpenID 绑定Tel
	 * 
	 * @param pwd
	 */
	void sendBindPhone(String pwd) {
		myPwd = pwd;
		// The openid comes from the in-memory user held by Constant; the request ties it to the
		// phone number.
		UserBean bean = Constant.getUser();
		String openid = bean.openid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phoneNumber);
		params.addBodyParameter("openid",openid);
		params.addBodyParameter("pwd", pwd);// 密码
		params.addBodyParameter("code", msgCode);// 验证码
		// 祛除存储的数据
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/control/WeixinBind.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Shown in onStart and dismissed in both onSuccess and onFailure.
						progressDialog = ProgressDialog.show(
								BindPhonePwdActivity.this, null, "正在设置密码，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:是否可以注册  "
								+ responseInfo.result);
						CheckIsBind(responseInfo.result);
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
	 * Reply "1" means bound, "2" bind failed, "0" number already registered; other non-null values
	 * are ignored and null shows the data-error toast.
	 */
	void CheckIsBind(String result) {

		SimpleResultBean mBean = mGson.fromJson(result,
				SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("1")) {// 绑定成功
			// Both values go to the "user" preference file before leaving this screen.
			Utils.savePre(this, "user", "phoneNumber", phoneNumber);
			Utils.savePre(this, "user", "password", myPwd);
			// 内存中保存手机号码
			Constant.getUser().tel= phoneNumber;
			// 跳入主页
			Intent mIntent = new Intent(this, MainActivity.class);
			startActivity(mIntent);
			// Finishing removes this screen so Back from the main page does not return to the
			// password form.
			finish();
		} else if (mBean.result.equals("2")) {// 绑定失败
			showToast("绑定失败", 0);
		} else if (mBean.result.equals("0")) {// 该手机已经注册过
			showToast("该手机已经注册过", 0);
		}
	}

	void backButtonClick() {
		finish();
	}
}
