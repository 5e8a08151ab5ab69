/*
 * Lets the signed-in user change their password. On a confirm tap, three input fields are read and
 * checked, and a form POST is sent with the user id and the old and new passwords. The server's
 * result code then picks the reply. On code 1 a dialog asks whether to log in again: accepting
 * clears the stored user entries, unbinds the push alias, tells the index screen's handler to show
 * login and closes every activity held by ActivityCollector, while declining only closes this
 * screen.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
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

public class ModefyPwdActivity extends BaseActivity {

	@ViewInject(R.id.include_head) View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title;
	
	@ViewInject(R.id.et_old) EditText et_old;
	@ViewInject(R.id.et_new1) EditText et_new1;
	@ViewInject(R.id.et_new2) EditText et_new2;
	@ViewInject(R.id.btn_comfirm) Button btn_comfirm;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modefy_pwd);
		ViewUtils.inject(this);//初始化控件
		initData();//--------------------初始化数据----------------------
		initView();//--------------------初始化控件----------------------
		// initListener uses layout_back, which is only assigned in initView, so this call must
		// stay after initView.
		initListener();//----------------初始化控件点击事件处理-----------
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		AbLogUtils.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
	}
	// 当Activity结束后再次重启时调用 ，调用后往下执行 onStart()---》onResume()
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		AbLogUtils.i(TAG, "onRestoreInstanceState");
	}
	@Override
	public void initData() {
	}
	@Override
	public void initView() {
		// The back button and title sit inside the included header layout, so they are looked up
		// through include_head instead of being injected. This only works after ViewUtils.inject
		// has filled include_head.
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
	}

	@Override
	public void onClick(View v) {
		// The activity itself is the click listener for both views (see initListener), so clicks
		// are told apart here by view id.
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_comfirm:// 确认按钮点击事件
			confirmButtonClick();
			break;
		default:
			break;
		}
	}
	/**
	 * 确认按钮点击事件
	 */
	void confirmButtonClick() {
		// Each input is trimmed, so a field holding only spaces counts as empty, and leading or
		// trailing spaces never reach the server.
		String old = et_old.getText().toString().trim();
		String new1 = et_new1.getText().toString().trim();
		String new2 = et_new2.getText().toString().trim();

		// Checks run in order and stop at the first failure: empty old password, then either new
		// field empty, then a mismatch. For example, old "a", new1 "b", new2 "c" gets the mismatch
		// toast. A request is sent only when all three checks pass.
		if (TextUtils.isEmpty(old)) {
			showToast("请输入当前密码", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(new1) || TextUtils.isEmpty(new2)) {
			showToast("请输入新密码", Toast.LENGTH_SHORT);
		}else if(!new1.equals(new2)){
			showToast("两次密码不一致", Toast.LENGTH_SHORT);
		}else {
			// At this point new1 equals new2, so passing new2 sends the confirmed value.
			sendModifyPwd(old, new2);
		}
	}
	/**
	 * 返回按钮点击事件
	 */
	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_comfirm.setOnClickListener(this);
	}
	
	/**
	 *发送修改密码请求
	 */
	void sendModifyPwd(String oldPwd,String newPwd) {
		// The uid is read from the current user held by Constant. It is sent as a body field next
		// to the old and new passwords.
		String uid =Constant.getUser().uid;

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("oldpass", oldPwd);
		params.addBodyParameter("newpass", newPwd);
				
		HttpUtils.sHttpCache.clear(); //清除缓存
		// 发送修改密码请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://helper.example/control/ResetPass.php",params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is kept in a field because onSuccess and onFailure both dismiss it,
				// so they depend on onStart having run first.
				progressDialog = ProgressDialog.show(ModefyPwdActivity.this, null, "正在完成修改，请稍后……");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:修改密码" + responseInfo.result);
				// The reply is parsed and acted on before the progress dialog is dismissed, so a
				// result dialog can open while the progress dialog is still on screen.
				ModifySuccess(responseInfo.result);
                progressDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);
				showToast("网络请求异常", Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
		});
	}
	/**
	 * Maps the server's result code to feedback. An unparsable body or a missing code gives the
	 * data error toast, "1" offers re-login, "0" reports failure and "2" reports a wrong old
	 * password. Any other code shows nothing.
	 */
	void ModifySuccess(String result){
		SimpleResultBean mBean = Utils.toResultBean(result);
		if(null==mBean || null==mBean.result){//数据异常
			showToast("数据异常", Toast.LENGTH_SHORT);
		}else if (mBean.result.equals("1")) {//修改成功
			new AlertDialog.Builder(ModefyPwdActivity.this)
			.setTitle("提示")
			.setMessage("您是否重新登录？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Accepting re-login overwrites the saved profile fields and the password in
					// the "user" preferences with empty values.
					Utils.savePre(ModefyPwdActivity.this, "user", "openid", "");
					Utils.savePre(ModefyPwdActivity.this, "user", "nickname", "");
					Utils.savePre(ModefyPwdActivity.this, "user", "headimgurl", "");
					Utils.savePre(ModefyPwdActivity.this, "user", "sex", "");
                    Utils.savePre(ModefyPwdActivity.this, "user", "password", "");

					// 解绑别名
					PushManager.getInstance().unBindAlias(ModefyPwdActivity.this, Constant.getUser().uid, true);
					// The logout flag is set only after the stored fields are cleared. The index
					// screen is then told, through its handler from MyApplication, to show the
					// login view.
					Utils.savePre(ModefyPwdActivity.this, "user", "isLogout", "true");
					IndexActivity.IndexHandler iHandler = MyApplication.getIndexHandler();
					Message vMessage = new Message();
					vMessage.what = Constant.INDEX_SHOW_LOGIN;// 通知首页退出登录
					iHandler.sendMessage(vMessage);

					ActivityCollector.destoryAllActivity(); //销毁所以Activity
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining keeps the user signed in and only leaves this screen.
					ModefyPwdActivity.this.finish();
				}
			}).show();
		}else if (mBean.result.equals("0")) {
			showToast("修改失败", Toast.LENGTH_SHORT);
		}else if (mBean.result.equals("2")) {//旧密码不对
			showToast("旧密码不对", Toast.LENGTH_SHORT);
		}
	}

	
}
