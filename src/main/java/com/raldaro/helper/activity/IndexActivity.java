/*
 * Launch screen that waits for a message before deciding where to go. It registers its
 * IndexHandler with MyApplication, starts the update check and then MyAppUtils.init. When the
 * auto-login message arrives, it tries a saved phone and password or a saved WeChat login, and
 * opens MainActivity on success. The show-login message, a logged-out flag, missing credentials,
 * or a failed or rejected login reveal the login button and open LoginActivity. The activity takes
 * itself out of ActivityCollector and is kept in its own static slot instead.
 */
package com.raldaro.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.constant.NetConfig;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ActivityCollector;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 首页：启动画面，同步完通讯录后自动登录，或者进入登录界面
 */
public class IndexActivity extends BaseActivity {

	@ViewInject(R.id.linear_btn)
	LinearLayout linear_btn;
	@ViewInject(R.id.btn_login)
	Button btn_login;

	private IndexHandler mIndexHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首页不参与 ActivityCollector 的统一销毁，退出时单独关闭
		ActivityCollector.removeActivity(this);
		ActivityCollector.IndexActivity = this;
		setContentView(R.layout.activity_index);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Clears the slot only if it still points here, so destroying an older instance doesn't
		// wipe a newer one.
		if (ActivityCollector.IndexActivity == this) {
			ActivityCollector.IndexActivity = null;
		}
		super.onDestroy();
	}

	@Override
	public void initData() {
		// 必须在 myAppUtils.init 之前登记，通讯录已有数据时会立即发送 6113
		mIndexHandler = new IndexHandler();
		MyApplication.getInstance().setIndexHandler(mIndexHandler);
		MyApplication.getAppUtils().checkUpdate(this);
		myAppUtils.init(this);
	}

	@Override
	public void initView() {
		// Kept hidden until showLogin, so the login button appears only when automatic login can't
		// proceed.
		linear_btn.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			toLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 6113 通讯录准备好，自动登录；6112 退出登录，显示登录
	 */
	public final class IndexHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages arrive on the main thread, because the handler was created in initData on
			// that thread, so autoLogin and showLogin may touch the UI.
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.INDEX_AUTO_LOGIN:
				autoLogin();
				break;
			case Constant.INDEX_SHOW_LOGIN:
				showLogin();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 用保存的账号自动登录：手机号+密码，或者微信账号
	 */
	void autoLogin() {
		// All preferences are read as strings: isLogout is compared with "true", and missing
		// values default to "false" or empty.
		String isLogout = Utils.getPreDefault(this, "user", "isLogout", "false");
		String phoneNumber = Utils.getPreDefault(this, "user", "phoneNumber", "");
		String password = Utils.getPreDefault(this, "user", "password", "");
		String openid = Utils.getPreDefault(this, "user", "openid", "");
		// The checks run in this order: logout flag, then phone with password, then WeChat openid;
		// e.g. a saved phone with an empty password but a saved openid logs in through WeChat.
		if (isLogout.equals("true")) {
			showLogin();
		} else if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("tel", phoneNumber);
			params.addBodyParameter("pwd", password);
			params.addBodyParameter("deviceType", "1");
			sendLogin(NetConfig.USE_LOGIN, params);
		} else if (!TextUtils.isEmpty(openid)) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("openid", openid);
			params.addBodyParameter("nickname", Utils.getPreDefault(this, "user", "nickname", ""));
			params.addBodyParameter("headimgurl", Utils.getPreDefault(this, "user", "headimgurl", ""));
			params.addBodyParameter("sex", Utils.getPreDefault(this, "user", "sex", ""));
			sendLogin(NetConfig.WX_LOGIN, params);
		} else {
			showLogin();
		}
	}

	void sendLogin(String url, RequestParams params) {
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:自动登录  " + responseInfo.result);
				loginSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", 0);
				showLogin();
			}
		});
	}

	void loginSuccess(String result) {
		UserBean mBean = mGson.fromJson(result, UserBean.class);
		// A reply without a result field leaves mBean.result null, which is handled here before
		// any string comparison.
		if (mBean.result == null) {
			showToast("数据异常", 0);
			showLogin();
		} else if (mBean.result.equals("1")) {
			// Stores the user globally and saves the uid, then loads that user's reminder days
			// (uid "42" reads key "a42") and keeps the current value if the key is absent.
			Constant.setUser(mBean);
			Utils.savePre(this, "user", "uid", mBean.uid);
			MyApplication.getInstance().remind = Utils.getPreDefault(this, "user", "a" + mBean.uid,
					MyApplication.getInstance().remind);
			myAppUtils.addFatherAndMother();
			Intent mIntent = new Intent(this, MainActivity.class);
			startActivity(mIntent);
		} else {
			showLogin();
		}
	}

	/**
	 * 显示登录按钮，并打开登录界面
	 */
	void showLogin() {
		// The button stays visible, so the user can reopen LoginActivity after backing out of it.
		linear_btn.setVisibility(View.VISIBLE);
		toLogin();
	}

	void toLogin() {
		Intent mIntent = new Intent(this, LoginActivity.class);
		startActivity(mIntent);
	}
}
