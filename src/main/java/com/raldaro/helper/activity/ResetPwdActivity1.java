/*
 * Runs the first step of a password reset. The user enters an 11-character phone number, and the
 * server is asked whether that number is registered. On result "2" a dialog asks the user to
 * confirm, then an SMS code is requested and a 60-second countdown starts. The countdown uses a
 * one-thread scheduled executor that posts message 1 to mHandler each second; the handler
 * decrements time on the main thread and, at zero, restores the send button and shuts the executor
 * down. The next button opens ResetPwdActivity2 with the number and the typed code, but only after
 * a code request has succeeded and a 6-character code has been typed.
 */
package com.raldaro.helper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ResetPwdActivity1 extends BaseActivity {

	@ViewInject(R.id.include_head)
	View include_head;

	@ViewInject(R.id.btn_check)
	Button btn_check;

	@ViewInject(R.id.et_msg)
	EditText et_msg;

	@ViewInject(R.id.btn_msg_code)
	Button btn_msg_code;
	@ViewInject(R.id.btn_msg_code_nor)
	Button btn_msg_code_nor;

	@ViewInject(R.id.et_number)
	EditText et_number;

	private RelativeLayout layout_back;
	private TextView tv_title;
	/**
	 * Countdown length in seconds; startTime and onResume copy it into time.
	 */
	private int startTime = 60;
	/**
	 * A new executor is created on each startTime call, because once stopTime shuts one down it
	 * cannot be reused.
	 */
	private ScheduledExecutorService executor;
	/**
	 * Seconds left on the countdown; only mHandler changes it during a countdown, so the change
	 * always happens on the main thread.
	 */
	private int time;

	private String phoneNumber; // 手机号

	/**
	 * Starts empty so nextButtonClick stays blocked until saveMsgCode has stored a successful send
	 * result.
	 */
	private String msgCode = ""; // 短信验证码已发送时为 1，验证码由服务器在重置时核对

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd_1);
		ViewUtils.inject(this);

		initData();
		initView();
		initListener();
	}

	@Override
	void keepLong(Bundle savedInstanceState) {
	}

	/**
	 * Receives the ticks that CountTime posts from the executor thread, so view updates run on the
	 * main thread. With startTime 60, the first tick shows 59 and the sixtieth reaches 0, which
	 * shows the send button again and stops the executor.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:

				time--;
				btn_msg_code_nor.setText(time + "秒后重新开始");
				if (time == 0) {
					btn_msg_code.setVisibility(View.VISIBLE);
					btn_msg_code_nor.setVisibility(View.GONE);
					stopTime();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the counter and shows the send button, since onStop already stopped any running
		// countdown.
		time = startTime;
		btn_msg_code.setVisibility(View.VISIBLE);
		btn_msg_code_nor.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the tick executor so no ticks are posted while the activity is not visible.
		stopTime();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		// The header views live inside the included layout, so they are looked up there rather
		// than injected.
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_check.setOnClickListener(this);
		btn_msg_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;

		case R.id.btn_msg_code:
			msgButtonClick();
			break;

		case R.id.btn_check:
			nextButtonClick();
			break;
		}
	}

	/********** 事件 ************/
	void msgButtonClick() {
		// An empty input, or any length other than 11, is rejected before any request is sent.
		phoneNumber = getPhoneNumber();

		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请您输入手机号码", 0);
		} else if (phoneNumber.length() != 11) {
			showToast("您输入的手机号码格式有误，请确认后重新输入", 0);
		} else {

			sendIsRegister();
		}
	}

	/********* 点击事件 相关 **********/

	// 查看是否是注册手机
	void sendIsRegister() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel", getPhoneNumber());
		// Clears the library's shared HTTP cache so the registration check cannot be answered from
		// an earlier cached reply.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/UserIsRegister.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				Log.v(TAG, "手机号码为 " + getPhoneNumber());

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:是否可以注册  " + responseInfo.result);
				CheckIsRegister(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", 0);
			}
		});
	}

	/********* 查看是否是否注册 返回结果  ***********/
	void CheckIsRegister(String result) {
		// A null result shows a data error, "2" asks to send a code, and "1" says the number is
		// not registered; any other value does nothing.
		SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);

		} else if (mBean.result.equals("2")) {

			// The code is requested and the countdown started only on confirm; cancel just closes
			// the dialog.
			new AlertDialog.Builder(this).setTitle("提示").setMessage("我们将发送验证码发送至 +86 " + getPhoneNumber())
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendGetMsgCode();
							startTime();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

		} else if (mBean.result.equals("1")) {
			showToast("该手机号尚未注册", 0);
		}
	}

	// 下一步按钮
	void nextButtonClick() {
		// The number is read from the field again, so if it was edited after the code was sent,
		// the edited number goes forward. The typed code is checked here only for length 6; it is
		// passed on and sent as the code parameter by ResetPwdActivity2.
		phoneNumber = getPhoneNumber();

		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请您输入手机号码", 0);
		} else if (phoneNumber.length() != 11) {
			showToast("您输入的手机号码格式有误，请确认后重新输入", 0);
		} else {
			String mMsg = et_msg.getText().toString().trim();
			if (TextUtils.isEmpty(mMsg)) {
				showToast("请您输入验证码", 0);
			} else if (mMsg.length() != 6) {
				showToast("验证码不正确", 0);
			} else if (TextUtils.isEmpty(msgCode)) {
				showToast("验证码不正确", 0);
			} else {
				Intent mIntent = new Intent(this, ResetPwdActivity2.class);
				mIntent.putExtra("phoneNumber", getPhoneNumber());
				mIntent.putExtra("msgCode", mMsg);
				startActivity(mIntent);
			}

		}
	}

	// 网络请求获取短信验证码
	void sendGetMsgCode() {
		RequestParams params = new RequestParams();
		// The number is read from the field at send time, not from the phoneNumber field.
		params.addBodyParameter("tel", getPhoneNumber() + "");
		params.addBodyParameter("type", "2");
		AbLogUtils.i(TAG, " 发送请求:获取短信验证码  tel" + getPhoneNumber());
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/GetMessageCode.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.v(TAG, "onLoading " + current);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v(TAG, "验证码已返回");
				saveMsgCode(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", 0);
			}
		});
	}

	// 保存获取的短信验证码
	void saveMsgCode(String result) {
		// Only "1" is stored. Null, "0" and any other value show a toast and leave msgCode
		// unchanged, so a failed send keeps the next step blocked unless an earlier send
		// succeeded.
		SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);

		} else if (mBean.result.equals("0")) {
			showToast("发送短信失败", 0);
		} else if (mBean.result.equals("1")) {
			msgCode = mBean.result;
			AbLogUtils.i(TAG, "msgCode 验证码已保存");
		} else {
			showToast("发送短信失败", 0);
		}
	}

	// 获取手机号
	String getPhoneNumber() {
		return et_number.getText().toString().trim();
	}

	// 返回按钮
	void backButtonClick() {
		finish();
	}

	/*************** 计时器相关 **************/
	// 开始计时
	void startTime() {
		// The label shows the full count before the first tick, which arrives after a one-second
		// delay. Each call replaces the executor field with a new one.
		time = startTime;
		btn_msg_code_nor.setText(time + "秒后重新开始");
		executor = Executors.newScheduledThreadPool(1);
		executor.scheduleWithFixedDelay(new CountTime(), 1, 1, TimeUnit.SECONDS);
		btn_msg_code.setVisibility(View.GONE);
		btn_msg_code_nor.setVisibility(View.VISIBLE);
	}

	// 停止计时
	void stopTime() {
		// This guard lets both the zero tick and onStop call it safely; executor is still null
		// before the first countdown.
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}

	}

	/**
	 * It only posts message 1; any view changes happen in mHandler.
	 */
	class CountTime implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);

		}
	}
}
