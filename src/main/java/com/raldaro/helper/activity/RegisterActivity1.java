/*
 * Handles the first sign-up screen. It validates a typed mobile number and asks the server whether
 * that number may register. After the user confirms in a dialog, it requests an SMS code, starts a
 * 60-second resend countdown and then hands the number and typed code to RegisterActivity2.
 * Control runs msgButtonClick → sendIsRegister → CheckIsRegister → (dialog) sendGetMsgCode plus
 * startTime, and saveMsgCode sets msgCode once the server reports the SMS sent. The countdown runs
 * on a one-thread scheduled executor whose ticks post messages to mHandler, which alone changes
 * the shared time counter and the code buttons.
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

//信息注册1
public class RegisterActivity1 extends BaseActivity {

	private RelativeLayout layout_back;
	private TextView tv_title;
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.btn_next_nor)
	Button btn_next_nor;
	@ViewInject(R.id.btn_next)
	Button btn_next;
	@ViewInject(R.id.et_number)
	EditText et_number;
	@ViewInject(R.id.et_msg)
	EditText et_msg;
	@ViewInject(R.id.btn_msg_code)
	Button btn_msg_code;
	@ViewInject(R.id.btn_msg_code_nor)
	Button btn_msg_code_nor;
	@ViewInject(R.id.cb_agree)
	CheckBox cb_agree;
	/**
	 * Created anew by each startTime and shut down by stopTime; it stays null until the first
	 * countdown starts.
	 */
	private ScheduledExecutorService executor;
	/**
	 * Countdown length in seconds, copied into time by both onResume and startTime.
	 */
	private int startTime = 60;
	private String phoneNumber;
	@ViewInject(R.id.tv_agree)
	TextView tv_agree;
	private String msgCode = "";// 短信验证码已发送时为 1，验证码由服务器在注册时核对
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Fills the @ViewInject fields, so it must run after setContentView and before initView
		// and initListener read include_head and the buttons.
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("注册");
	}

	@Override
	void keepLong(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();// 返回
			break;
		case R.id.btn_msg_code:
			msgButtonClick();// 获取短信验证码
			break;
		case R.id.tv_agree:
			agreeButtonClick();// 跳转到协议
			break;
		case R.id.btn_next:
			nextButtonClick();// 跳转到下一步
			break;
		default:
			break;
		}
	}

	// 短信验证码获取
	void msgButtonClick() {
		// Only emptiness and a length of exactly 11 characters are checked, so a 10-character
		// entry gets the format toast.
		phoneNumber = getPhoneNumber();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请您输入手机号码", 0);
		} else if (phoneNumber.length() != 11) {
			showToast("您输入的手机号码格式有误，请确认后重新输入", 0);
		} else {
			sendIsRegister();// 查看该手机号是否已经注册
		}
	}

	// 查看协议
	void agreeButtonClick() {
         Intent mIntent=new Intent(RegisterActivity1.this,AgreeActivity.class);
         mIntent.putExtra("web_type", "1");
		 startActivity(mIntent);
	}

	// 下一步
	void nextButtonClick() {
		phoneNumber = getPhoneNumber();
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请您输入手机号码", 0);
		} else if (phoneNumber.length() != 11) {
			showToast("您输入的手机号码格式有误，请确认后重新输入", 0);
		} else {
			// The typed code must be 6 characters, and msgCode must be non-empty, meaning an SMS
			// was reported sent during this screen's life; the typed code itself is passed on
			// without being compared here.
			String mMsg=et_msg.getText().toString().trim();
			if (TextUtils.isEmpty(mMsg)) {
				showToast("请您输入验证码", 0);
			}else if (mMsg.length()!=6) {
				showToast("验证码不正确", 0);
			}else if (TextUtils.isEmpty(msgCode)) {
				showToast("验证码不正确", 0);
			}else {
				Intent mIntent = new Intent(RegisterActivity1.this,
						RegisterActivity2.class);
				mIntent.putExtra("phoneNumber", getPhoneNumber());
				mIntent.putExtra("msgCode", mMsg);
				startActivity(mIntent);
			}
			
		}
	}

	// 返回
	void backButtonClick() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the counter and shows the active code button, so after coming back to this screen
		// the user can request a code again.
		time = startTime;
		btn_msg_code.setVisibility(View.VISIBLE);
		btn_msg_code_nor.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the ticks while the screen is hidden, so the handler stops counting down in the
		// background.
		stopTime();// 停止倒计时
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		btn_msg_code.setOnClickListener(this);
		cb_agree
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only btn_next has a click listener, so leaving the box unchecked shows
						// btn_next_nor and blocks moving on.
						if (isChecked) {
							btn_next.setVisibility(View.VISIBLE);
							btn_next_nor.setVisibility(View.GONE);
						} else {
							btn_next.setVisibility(View.GONE);
							btn_next_nor.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// 开启倒计时
	void startTime() {
		// The label shows 60 first; the first tick arrives one second later.
		time = startTime;
		btn_msg_code_nor.setText(time + "秒后重新开始");
		executor = Executors.newScheduledThreadPool(1);
		// Each run only posts a message, and each next run starts one second after the previous
		// one ends.
		executor.scheduleWithFixedDelay(new CountTime(), 1, 1,
				TimeUnit.SECONDS);
		btn_msg_code.setVisibility(View.GONE);
		btn_msg_code_nor.setVisibility(View.VISIBLE);
	}

	// 停止倒计时
	void stopTime() {
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
	}

	private int time;
	/**
	 * Built as a field on the main thread, so handleMessage runs there and view updates stay on
	 * the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Starting at 60, each tick subtracts one, so the 60th tick reaches 0, swaps the
				// buttons back and shuts the executor down.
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
		}
	};

	class CountTime implements Runnable {

		@Override
		public void run() {
			// Runs on the executor thread and leaves all view work to mHandler.
			Message message = new Message();
			message.what = 1;
			mHandler.sendMessage(message);
		}

	}
	
	/**
	 * Callers re-read the field each time rather than using phoneNumber, so the requests send
	 * whatever the field holds at that moment.
	 */
	String getPhoneNumber(){
		return et_number.getText().toString().trim();
	}
	
	//发送请求：判断手机号是否已经注册
	void sendIsRegister(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("tel",getPhoneNumber());
		// Empties the library's shared response cache before the request is sent.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://helper.example/control/UserIsRegister.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				Log.v(TAG, "手机号码为 "+getPhoneNumber());
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:是否可以注册  "+responseInfo.result);
				// Hands the raw response text to CheckIsRegister for parsing.
				CheckIsRegister(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  "+error+"msg    "+msg);
				showToast("网络请求异常", 0);
			}
		});
	}
	//判断该手机号是否注册	1 成功   2 已经注册
	void CheckIsRegister(String result){
		// "1" opens the confirmation dialog and "2" shows the already-registered toast; any other
		// non-null value does nothing.
		SimpleResultBean mBean=mGson.fromJson(result, SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);
		}else if (mBean.result.equals("1")) {
			new AlertDialog.Builder(RegisterActivity1.this).setTitle("提示").setMessage("我们将发送验证码发送至 +86 "+getPhoneNumber()).
			setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming sends the SMS request and starts the countdown together, so the
					// countdown runs whatever the SMS request's outcome.
					sendGetMsgCode();// 发送请求：获取短信验证码
					startTime();// 开始倒计时
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		} 
		else if (mBean.result.equals("2")) {
			showToast("该手机号已经注册", 0);
		}
	}
	//发送请求：获取短信验证码
	void sendGetMsgCode(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("tel", getPhoneNumber()+"");
		params.addBodyParameter("type", "1");
		AbLogUtils.i(TAG, " 发送请求:获取短信验证码  tel"+getPhoneNumber());
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://helper.example/control/GetMessageCode.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				Log.v(TAG, "onLoading "+current);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.v(TAG, "验证码请求已返回");
				saveMsgCode(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG,  " error  "+error+"msg    "+msg);
				showToast("网络请求异常", 0);
			}
		});
	}
//保存验证码
	void saveMsgCode(String result){
		// Only "1" sets msgCode; "0" and every other value show the failure toast and leave
		// msgCode as it was.
		SimpleResultBean mBean=mGson.fromJson(result, SimpleResultBean.class);
		if (mBean.result == null) {
			showToast("数据异常", 0);
		}else if (mBean.result.equals("0")) {
			showToast("发送短信失败", 0);
		}else if (mBean.result.equals("1")) {
			msgCode=mBean.result;
			AbLogUtils.i(TAG,"msgCode 验证码已保存");
		}else {
			showToast("发送短信失败", 0);
		}
	}

}
