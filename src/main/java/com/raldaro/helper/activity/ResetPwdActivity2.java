/*
 * Runs the second step of a password reset. It takes the phone number and the typed SMS code from
 * the launching intent. It checks that both password fields hold at least six characters after
 * trimming and that they match, then posts the number, password and code to the server. A reply of
 * "1" shows success and opens LoginActivity, "0" reports failure, and null reports a data error.
 */
package com.raldaro.helper.activity;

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
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ResetPwdActivity2 extends BaseActivity {
	@ViewInject(R.id.include_head)
	View include_head;

	@ViewInject(R.id.btn_complete)
	Button btn_complete;

	@ViewInject(R.id.et_pwd_1)
	EditText et_pwd_1;
	@ViewInject(R.id.et_pwd_2)
	EditText et_pwd_2;

	private RelativeLayout layout_back;

	private TextView tv_title;

	private String phoneNumber; // 手机号
	private String msgCode; // 用户输入的短信验证码
	private String pwd; // 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_2);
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
		// These extras are set by ResetPwdActivity1.nextButtonClick; either is null if the
		// activity is started without them.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		msgCode = getIntent().getStringExtra("msgCode");
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("重置密码");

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

		}
	}

	// 完成事件
	void completeButtonClick() {

		String e1 = et_pwd_1.getText().toString().trim();
		String e2 = et_pwd_2.getText().toString().trim();

		// Example: "12345" fails here as too short, while "123456" against "123457" passes here
		// and then fails the match check.
		if (TextUtils.isEmpty(e1) || e1.length() < 6 || TextUtils.isEmpty(e2) || e2.length() < 6) {
			showToast("密码长度不够", 0);
		} else if (!e1.equals(e2)) {
			showToast("两次密码不一致", 0);
		} else {
			// e1 and e2 are equal at this point, so either one can be stored.
			pwd = e2;
			sendResetPwd();
		}

	}

	/*** 网络请求 重置密码 **/
	private void sendResetPwd() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", phoneNumber);
		params.addBodyParameter("pwd", pwd);
		params.addBodyParameter("code", msgCode);
		// Clears the shared HTTP cache so the reset reply is not taken from an earlier cached
		// response.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/ModifyPass.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				Log.v(TAG, "手机号码为 " + phoneNumber);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:是否可以注册  " + responseInfo.result);
				resetSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", 0);
			}
		});
	}

	// 重置密码成功
	protected void resetSuccess(String result) {
		// A result other than null, "0" or "1" shows nothing. On success, neither this activity
		// nor the first step is finished here, so both stay on the back stack beneath
		// LoginActivity.
		SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);

		} else if (mBean.result.equals("0")) {
			showToast("重置密码失败", 0);
		} else if (mBean.result.equals("1")) {
			showToast("重置密码成功", 0);
			Intent mIntent = new Intent(this, LoginActivity.class);
			startActivity(mIntent);
		}
	}

	// 返回按钮
	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		// Both listeners are this activity, whose onClick dispatches by view id.
		layout_back.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
	}
}
