/*
 * Handles the second sign-up step. It reads phoneNumber and msgCode from the launching intent,
 * collects a nickname, password and sex, and checks them. It then forwards all five values to
 * RegisterActivity3; this screen makes no network requests.
 */
package com.raldaro.helper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

//信息注册2
public class RegisterActivity2 extends BaseActivity {

	private RelativeLayout layout_back;
	private TextView tv_title;
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.btn_next)
	Button btn_next;
	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.et_pwd)
	EditText et_pwd;
	@ViewInject(R.id.rd_male)
	RadioButton rd_male;
	@ViewInject(R.id.rd_female)
	RadioButton rd_female;
	private String phoneNumber;// 手机号码
	private String msgCode;// 用户输入的短信验证码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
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
		// getStringExtra gives null for a missing key, and these values are forwarded unchanged.
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		msgCode = getIntent().getStringExtra("msgCode");
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("完善资料 (1/2)");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();// 返回
			break;
		case R.id.btn_next:
			nextButtonClick();// 跳转下一步
			break;
		default:
			break;
		}
	}

	// 下一步
	void nextButtonClick() {
		// Both values are trimmed before the checks, so surrounding spaces neither count toward
		// the 6-character minimum nor get sent on.
		String name = et_name.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入昵称", 0);
		} else if (TextUtils.isEmpty(pwd)) {
			showToast("请输入密码", 0);
		} else if (pwd.length() < 6) {
			showToast("请输出最少6位数密码", 0);
		} else {
			// Defaults to male, so the value is female only when rd_male is unchecked and
			// rd_female is checked.
			String sex = "男";
			if (rd_male.isChecked()) {
				sex = "男";
			} else if (rd_female.isChecked()) {
				sex = "女";
			}
			Intent mIntent= new Intent(RegisterActivity2.this,RegisterActivity3.class);
			mIntent.putExtra("phoneNumber", phoneNumber);
			// The SMS code typed on the previous screen is passed along without being checked
			// here.
			mIntent.putExtra("msgCode", msgCode);
			mIntent.putExtra("name", name);
			mIntent.putExtra("sex", sex);
			mIntent.putExtra("pwd", pwd);
			startActivity(mIntent);
		}
	}

	// 返回
	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
}
