/*
 * Collects a question, a suggestion and contact details, and sends them with the current user's
 * uid as a POST request. A submit click runs submitButtonClick, which validates the fields and
 * then calls sendFeedback. sendFeedback sends the request asynchronously: its callbacks show and
 * dismiss a progress dialog, and they pass the reply to sumbitSuccess, which closes the screen on
 * success. initView must run before initListener, because layout_back is only looked up there.
 */
package com.raldaro.helper.activity.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SimpleResultBean;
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

public class FeedbackActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	View include_head;
	/**
	 * Not injected; initView finds it inside include_head, and it stays null until then.
	 */
	private RelativeLayout layout_back;
	@ViewInject(R.id.et_question)
	EditText et_question;
	@ViewInject(R.id.et_advise)
	EditText et_advise;

	@ViewInject(R.id.et_contactWay)
	EditText et_contactWay;
	@ViewInject(R.id.btn_submit)
	Button btn_submit;

	private TextView tv_title;
	/**
	 * These three fields hold the trimmed input, written by submitButtonClick and read by
	 * sendFeedback.
	 */
	String question;
	String advise;
	String contactWay;
	/**
	 * Created in onStart and dismissed in both the success and the failure callback.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this); // 注入view和事件
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		// The back button and title are searched inside the included header view, not the whole
		// layout.
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_submit:
			submitButtonClick();
			break;

		}

	}

	/**
	 * 提交按钮点击
	 */
	void submitButtonClick() {
		// Trimming makes input that is only whitespace count as empty.
		question = et_question.getText().toString().trim();
		advise = et_advise.getText().toString().trim();
		contactWay = et_contactWay.getText().toString().trim();

		// The fields are checked in order; the first empty one gets a toast and nothing is sent.
		if (TextUtils.isEmpty(question)) {
			showToast("请输入问题", 0);
		} else if (TextUtils.isEmpty(advise)) {
			showToast("请输入建议", 0);
		} else if (TextUtils.isEmpty(contactWay)) {
			showToast("请输入联系方式", 0);
		} else {
			sendFeedback();
		}
	}

	/**
	 * 发送反馈信息
	 */
	void sendFeedback() {
		String uid = Constant.getUser().uid;
		AbLogUtils.i(TAG, "uid:" + uid);
		AbLogUtils.i(TAG, "question:" + question);
		AbLogUtils.i(TAG, "advise:" + advise);
		AbLogUtils.i(TAG, "contactWay:" + contactWay);

		RequestParams params = new RequestParams();
		// Server field names: desc carries the question, opinion the suggestion and way the
		// contact details.
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("desc", question);
		params.addBodyParameter("opinion", advise);
		params.addBodyParameter("way", contactWay);

		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/Opinion.php", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ProgressDialog.show(FeedbackActivity.this, null, "正在提交，请稍后……");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				AbLogUtils.i(TAG, "接收请求消息:意见反馈:" + responseInfo.result);
				// The reply is handled before the dialog is dismissed, even when sumbitSuccess
				// finishes the activity.
				sumbitSuccess(responseInfo.result);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AbLogUtils.e(TAG, " error  " + error + "msg    " + msg);
				// On failure the activity stays open with the entered text intact, so the user can
				// submit again.
				showToast("网络请求异常", 0);
				progressDialog.dismiss();
			}
		});

	}

	/**
	 * 提交成功
	 * 
	 * @param result
	 */
	void sumbitSuccess(String result) {
		// A reply that cannot be parsed, or one without a result, shows a data-error toast.
		SimpleResultBean mBean = Utils.toResultBean(result);

		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("1")) {
			showToast("反馈成功", 0);
			finish();
		} else if (mBean.result.equals("0")) {
			showToast("反馈失败", 0);
		}
	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}
}
