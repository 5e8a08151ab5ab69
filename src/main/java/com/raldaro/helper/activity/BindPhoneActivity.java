/*
 * Walks the user through binding a phone number. The typed number is checked locally for length
 * and then posted to the server to see whether it is free. If the reply is "1", a confirm dialog
 * requests an SMS code and starts a 60-second countdown that swaps btn_msg_code for
 * btn_msg_code_nor, which shows the seconds left. The code the user types is only checked locally
 * for six characters, then handed with the number to BindPhonePwdActivity. State moves through
 * fields: phoneNumber, msgCode (set once the SMS request succeeds) and time, which a single-thread
 * scheduler counts down through mHandler on the main thread.
 */
package com.raldaro.helper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class BindPhoneActivity extends BaseActivity {

	/** 标题 */
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	/** 返回键 */
	@ViewInject(R.id.layout_back)
	RelativeLayout layout_back;
	/** CheckBox 勾选是否同意 */
	@ViewInject(R.id.cb_agree)
	CheckBox cb_agree;
	/** 描述条款 */
	@ViewInject(R.id.tv_agree)
	TextView tv_agree;
	/** 输入手机号码 */
	@ViewInject(R.id.et_number)
	EditText et_number;
	/** 输入验证码 */
	@ViewInject(R.id.et_msg)
	EditText et_msg;
	/** 发送验证码 */
	@ViewInject(R.id.btn_msg_code)
	Button btn_msg_code;
	/** 绑定 */
	@ViewInject(R.id.btn_bind)
	Button btn_bind;
	/** 点击下一步按钮 */
	@ViewInject(R.id.btn_next_nor)
	Button btn_next_nor;

	/** 倒计时中的发送验证码按钮 */
	@ViewInject(R.id.btn_msg_code_nor)
	Button btn_msg_code_nor;

	/** 手机号码 */
	private String phoneNumber;
	/**
	 * Created in onStart of the register check and dismissed in both its onSuccess and onFailure
	 * callbacks.
	 */
	private ProgressDialog progressDialog;

	/** 重新开始秒数 */
	private int startTime = 60;
	/**
	 * Seconds left in the countdown; reset to startTime in onResume and startTime(), and
	 * decremented once per tick by mHandler.
	 */
	private int time;
	/**
	 * Created anew on each startTime() call; stopTime() shuts it down.
	 */
	private ScheduledExecutorService executor;
	/**
	 * bindButtonClick only checks that this is non-empty, so binding stays blocked until
	 * saveMsgCode has stored a successful reply in this activity instance.
	 */
	private String msgCode = "";// 验证码已发送时为 1，验证码由服务器在绑定时核对

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop shuts the timer down mid-count, so without this reset a returning user would see
		// a frozen countdown label and no send button.
		time = startTime;
		btn_msg_code.setVisibility(View.VISIBLE);
		btn_msg_code_nor.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the ticks while the screen is not visible, so mHandler no longer changes the
		// buttons.
		stopTime();
	}

	@Override
	void keepLong(Bundle savedInstanceState) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		tv_title.setText("绑定手机号");
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_bind.setOnClickListener(this);
		btn_msg_code.setOnClickListener(this);
		tv_agree.setOnClickListener(this);

		// Binding is reached only through btn_bind; while unchecked, btn_next_nor is shown
		// instead, and it gets no click listener here.
		cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					btn_bind.setVisibility(View.VISIBLE);
					btn_next_nor.setVisibility(View.GONE);
				} else {
					btn_bind.setVisibility(View.GONE);
					btn_next_nor.setVisibility(View.VISIBLE);
				}
			}
		});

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
		case R.id.tv_agree:
			agreeButtonClick();
			break;
		case R.id.btn_bind:
			bindButtonClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户协议
	 */
	void agreeButtonClick() {
		Intent mIntent = new Intent(this, AgreeActivity.class);
		mIntent.putExtra("web_type", "1");
		startActivity(mIntent);
	}

	/**
	 * 发送验证码
	 */
	void msgButtonClick() {

		// Stored so bindButtonClick later checks the number as it was at the last send tap (or as
		// refreshed by saveMsgCode), not what the field holds now.
		phoneNumber = getPhoneNumber();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请您输入手机号码", 0);
		} else if (phoneNumber.length() != 11) {
			showToast("您输入的手机号码格式有误，请确认后重新输入", 0);
		} else {
			// 验证服务器账号是不是已经被使用了
			sendIsRegister();
		}
	}

	/**
	 * 发送验证账号是否可以注册
	 * 参数：tel=资校的手机号 返回 1：可以注册 2：已经被占用
	 */
	void sendIsRegister() {

		RequestParams params = new RequestParams();// 封装向服务器请求的对象
		params.addBodyParameter("tel", getPhoneNumber());// 电话号码
		// 祛除存储的数据
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/control/UserIsRegister.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(BindPhoneActivity.this, null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:是否可以绑定 "
								+ responseInfo.result);
						// The parsed reply decides whether the confirmation dialog appears.
						CheckIsRegister(responseInfo.result);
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
	 * 绑定手机号
	 */
	void bindButtonClick() {
		// phoneNumber stays null until the send button is tapped; TextUtils.isEmpty treats null as
		// empty, so tapping bind first shows the enter-number prompt.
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
				Intent mIntent = new Intent(this, BindPhonePwdActivity.class);
				mIntent.putExtra("phoneNumber", phoneNumber);
				// Passes what the user typed, not msgCode, which only records that sending
				// succeeded.
				mIntent.putExtra("msgCode", mMsg);
				startActivity(mIntent);
			}
		}
	}

	/**
	 * Parses the JSON reply into SimpleResultBean: "1" means the number is free and opens the
	 * dialog, "2" means it is taken, and any other non-null value does nothing.
	 */
	void CheckIsRegister(String result) {

		SimpleResultBean mBean = mGson.fromJson(result,
				SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("1")) {// 可以注册
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"我们将发送验证码发送至 +86 " + getPhoneNumber())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								// Confirming fires the SMS request and starts the countdown at
								// once, without waiting for the reply, so the send button is
								// hidden even if the request later fails.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 发送请求短信验证码
									sendGetMsgCode();
									// 开始计时 重新获取验证码
									startTime();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog; no code is requested and no
								// countdown starts.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

		} else if (mBean.result.equals("2")) {// 已经被占用
			showToast("该手机号已经被使用", 0);
		}
	}

	/**
	 * 发送请求短信验证码
	 */
	void sendGetMsgCode() {

		RequestParams params = new RequestParams();// 封装向服务器请求的对象
		params.addBodyParameter("tel", getPhoneNumber() + "");
		// type 3 绑定
		params.addBodyParameter("type", "3");

		AbLogUtils.i(TAG, " 发送请求:获取短信验证码  tel" + getPhoneNumber());
		// 祛除存储的数据
		HttpUtils.sHttpCache.clear();
		// No progress dialog is shown for this request; the countdown already gives feedback.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.service.example/control/GetMessageCode.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
						Log.v(TAG, "onLoading " + current);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.v(TAG, "验证码请求已返回");
						saveMsgCode(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    " + msg);
						showToast("网络请求异常", 0);
					}
				});
	}

	/**
	 * 保存短信验证码
	 * 
	 * @param result
	 */
	void saveMsgCode(String result) {
		// Reply "0" or any value other than "1" shows a send-failed toast, "1" is stored, and a
		// null result shows the data-error toast.
		SimpleResultBean mBean = mGson.fromJson(result,
				SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("0")) {// 发送短信失败
			showToast("发送短信失败", 0);
		} else {
			if (mBean.result.equals("1")) {
				// msgCode receives the status "1", not the code itself; phoneNumber is re-read so
				// it reflects the field when the reply arrives.
				msgCode = mBean.result;
				phoneNumber = getPhoneNumber();
				AbLogUtils.i(TAG, "msgCode 验证码已保存");
			} else {
				showToast("发送短信失败", 0);
			}
		}
	}

	/**
	 * 得到当前的手机号码
	 */
	String getPhoneNumber() {
		// Trimmed, so " 13800138000 " counts as 11 characters.
		return et_number.getText().toString().trim();
	}

	void backButtonClick() {
		finish();
	}

	/**
	 * 开始计时
	 */
	void startTime() {
		// The label is set here because the first tick arrives only after a one-second delay.
		time = startTime;
		btn_msg_code_nor.setText(time + "秒后重新开始");
		executor = Executors.newScheduledThreadPool(1);
		// The first run comes after 1 second, then each next one 1 second after the previous
		// finishes.
		executor.scheduleWithFixedDelay(new CountTime(), 1, 1,
				TimeUnit.SECONDS);
		btn_msg_code.setVisibility(View.GONE);
		btn_msg_code_nor.setVisibility(View.VISIBLE);
	}

	/**
	 * stop计时
	 */
	void stopTime() {
		// Guarded so calling it before any countdown (executor null) or a second time does
		// nothing.
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
	}

	/**
	 * Runs on the scheduler thread and only posts a message, because the buttons may only be
	 * changed on the main thread.
	 */
	class CountTime implements Runnable {

		@Override
		public void run() {
			Message message = new Message();
			// 1 is the only what value mHandler handles.
			message.what = 1;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Created during activity construction on the main thread, so the no-argument Handler uses the
	 * main looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Starting from 60, the 60th tick shows 0, restores btn_msg_code and shuts the
				// scheduler down.
				time--;
				btn_msg_code_nor.setText(time + "秒后重新开始");
				if (time == 0) {
					btn_msg_code.setVisibility(View.VISIBLE);
					btn_msg_code_nor.setVisibility(View.GONE);
					stopTime();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

}
