/*
 * Logs the user in either by phone and password or through WeChat authorization with the social
 * SDK. Both paths end in sendLogin, which posts to the server behind a progress dialog and passes
 * the JSON reply to loginSuccess. On success it saves the credentials (phone path only), the uid
 * and this user's reminder setting. It then opens MainActivity, or BindPhoneActivity when a WeChat
 * account has no phone. WeChat profile fields are saved to preferences before the request, so
 * IndexActivity can repeat the WeChat login later.
 */
package com.raldaro.helper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.constant.NetConfig;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 * 登录：手机号+密码，或者微信登录
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.et_number)
	EditText et_number;
	@ViewInject(R.id.et_pwd)
	EditText et_pwd;
	@ViewInject(R.id.cb_show_pwd)
	CheckBox cb_show_pwd;
	@ViewInject(R.id.btn_login)
	Button btn_login;
	@ViewInject(R.id.btn_register)
	Button btn_register;
	@ViewInject(R.id.tv_forget_pwd)
	TextView tv_forget_pwd;
	@ViewInject(R.id.linear_login_webcat)
	LinearLayout linear_login_webcat;

	private RelativeLayout layout_back;
	private TextView tv_title;

	private String phoneNumber;
	private String pwd;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		// Prefills the phone number saved by the last successful phone login; empty on first use.
		phoneNumber = Utils.getPreDefault(this, "user", "phoneNumber", "");
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("登录");
		et_number.setText(phoneNumber);
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		linear_login_webcat.setOnClickListener(this);
		cb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// HideReturnsTransformationMethod shows the password as plain text;
					// PasswordTransformationMethod masks it.
					et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Puts the cursor after the last character once the display mode changes.
				et_pwd.setSelection(et_pwd.getText().length());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_login:
			loginButtonClick();
			break;
		case R.id.btn_register:
			startActivity(new Intent(this, RegisterActivity1.class));
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ResetPwdActivity1.class));
			break;
		case R.id.linear_login_webcat:
			weixinButtonClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机号登录
	 */
	void loginButtonClick() {
		// Both inputs are trimmed before they are checked, so leading and trailing spaces count
		// toward neither length.
		phoneNumber = et_number.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请您输入手机号码", 0);
		} else if (phoneNumber.length() != 11) {
			showToast("您输入的手机号码格式有误，请确认后重新输入", 0);
		} else if (TextUtils.isEmpty(pwd) || pwd.length() < 6) {
			showToast("密码长度不够", 0);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("tel", phoneNumber);
			params.addBodyParameter("pwd", pwd);
			params.addBodyParameter("deviceType", "1");
			// false marks the phone path, so loginSuccess stores the phone and password.
			sendLogin(NetConfig.USE_LOGIN, params, false);
		}
	}

	/**
	 * 微信登录：授权，取得微信资料，再登录服务器
	 */
	void weixinButtonClick() {
		// The same controller serves the authorization callback and the profile request that
		// follows it.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// The profile fetch starts only after authorization has completed.
				getWeixinInfo(mController);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				showToast("授权失败", 0);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showToast("授权取消", 0);
			}
		});
	}

	void getWeixinInfo(UMSocialService mController) {
		mController.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Any status other than 200, or a null map, stops here before anything is saved or
				// sent.
				if (status != 200 || info == null) {
					showToast("获取微信资料失败", 0);
					return;
				}
				// String.valueOf turns a missing key into the text "null" rather than null, and
				// that text is what gets saved and sent.
				String openid = String.valueOf(info.get("openid"));
				String nickname = String.valueOf(info.get("nickname"));
				String headimgurl = String.valueOf(info.get("headimgurl"));
				String sex = String.valueOf(info.get("sex"));
				// Saved before the request, so IndexActivity's WeChat auto-login can reuse these
				// values.
				Utils.savePre(LoginActivity.this, "user", "openid", openid);
				Utils.savePre(LoginActivity.this, "user", "nickname", nickname);
				Utils.savePre(LoginActivity.this, "user", "headimgurl", headimgurl);
				Utils.savePre(LoginActivity.this, "user", "sex", sex);
				RequestParams params = new RequestParams();
				params.addBodyParameter("openid", openid);
				params.addBodyParameter("nickname", nickname);
				params.addBodyParameter("headimgurl", headimgurl);
				params.addBodyParameter("sex", sex);
				sendLogin(NetConfig.WX_LOGIN, params, true);
			}
		});
	}

	void sendLogin(String url, RequestParams params, final boolean weixin) {
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is shown in onStart and dismissed in both onSuccess and onFailure, so
				// every request closes its own dialog.
				progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登录，请稍后……");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:登录  " + responseInfo.result);
				progressDialog.dismiss();
				loginSuccess(responseInfo.result, weixin);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);
				progressDialog.dismiss();
				showToast("网络请求异常", 0);
			}
		});
	}

	/**
	 * 服务器返回：1 登录成功，2 手机号未注册，其他 登录失败
	 */
	void loginSuccess(String result, boolean weixin) {
		UserBean mBean = mGson.fromJson(result, UserBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("1")) {
			// Only the phone path stores credentials; IndexActivity reads them later for automatic
			// login.
			if (!weixin) {
				Utils.savePre(this, "user", "phoneNumber", phoneNumber);
				Utils.savePre(this, "user", "password", pwd);
			}
			Constant.setUser(mBean);
			Utils.savePre(this, "user", "uid", mBean.uid);
			MyApplication.getInstance().remind = Utils.getPreDefault(this, "user", "a" + mBean.uid,
					MyApplication.getInstance().remind);
			myAppUtils.addFatherAndMother();
			// A WeChat user with an empty tel is sent to bind a phone and this screen stays open;
			// otherwise MainActivity opens and this screen finishes.
			if (weixin && TextUtils.isEmpty(mBean.tel)) {
				// 微信账号还没有绑定手机号
				startActivity(new Intent(this, BindPhoneActivity.class));
			} else {
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} else if (!weixin && mBean.result.equals("2")) {
			showToast("该手机号尚未注册", 0);
		} else {
			showToast("登录失败，请检查手机号和密码", 0);
		}
	}
}
