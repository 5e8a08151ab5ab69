/*
 * Shows the logged-in user's booking counts and opens a dated query screen for a chosen range.
 * onCreate posts the user id to the server at once and splits the reply into server, local and
 * total counts. The two date fields start at today and can be changed through pickers; btn_1 gives
 * this month so far and btn_2 gives the whole previous month. Each range is passed to
 * PerformanceSerchActivity as "start" and "end" strings after formatting with yyyy-MM-dd. initView
 * must run before initListener because layout_back is found there rather than injected.
 */
package com.raldaro.helper.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DatePickDialogUtil;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人业绩查询：显示管家的订台数，并可按日期区间跳转查询
 */
public class PerformanceActivity extends BaseActivity {

	@ViewInject(R.id.include_head)
	View include_head;

	@ViewInject(R.id.btn_1)
	Button btn_1;

	@ViewInject(R.id.btn_2)
	Button btn_2;

	@ViewInject(R.id.btn_serch)
	Button btn_serch;

	@ViewInject(R.id.tv_start)
	TextView tv_start;

	@ViewInject(R.id.tv_end)
	TextView tv_end;

	@ViewInject(R.id.tv_all_order)
	TextView tv_all_order;

	@ViewInject(R.id.tv_server_order)
	TextView tv_server_order;

	@ViewInject(R.id.tv_local_order)
	TextView tv_local_order;

	/**
	 * Live inside the included header, so initView finds them by id instead of through injection.
	 */
	private RelativeLayout layout_back;
	private TextView tv_title;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
		// Runs on every creation, so the counts load as soon as the screen opens.
		sendSerchOrder();
	}

	public void initData() {

	}

	public void initView() {

		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("我的业绩表");

		Calendar c = Calendar.getInstance();

		// Built without zero padding and passed through DateUtils.getStringByFormat with
		// yyyy-MM-dd before display.
		String time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH);

		tv_start.setText(DateUtils.getStringByFormat(time, "yyyy-MM-dd"));

		tv_end.setText(DateUtils.getStringByFormat(time, "yyyy-MM-dd"));

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_1:
			btn1ButtonClick();
			break;
		case R.id.btn_2:
			btn2ButtonClick();
			break;
		case R.id.tv_start:
			startButtonClick();
			break;
		case R.id.tv_end:
			endButtonClick();
			break;
		case R.id.btn_serch:
			serchButtonClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询管家订单数
	 */
	void sendSerchOrder() {
		String uid = Constant.getUser().uid;

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);

		// Clears xUtils' shared HTTP cache so the counts come from the server rather than an
		// earlier cached reply.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/control/MyOutstand.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(
								PerformanceActivity.this, null, "正在查询，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:查询订单:"
								+ responseInfo.result);
						serchSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    "
								+ msg);
						showToast("网络请求异常", 0);
						progressDialog.dismiss();
					}
				});

	}

	void serchSuccess(String result) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null) {
			showToast("数据异常", 0);
			return;
		}
		// Result "0" only adds a toast; the counts below are still written, and they show 0 when
		// type1 and type2 are absent.
		if (!TextUtils.isEmpty(mBean.result) && mBean.result.equals("0")) {
			showToast("此管家没有订台过", 0);
		}
		int server = 0;
		int local = 0;
		// type1 is the server count and type2 the local count; a non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		if (!TextUtils.isEmpty(mBean.type1)) {
			server = Integer.parseInt(mBean.type1);
			AbLogUtils.i(TAG, "server:" + server);
		}
		if (!TextUtils.isEmpty(mBean.type2)) {
			local = Integer.parseInt(mBean.type2);
			AbLogUtils.i(TAG, "local:" + local);
		}

		// For example, type1 "3" and type2 "2" display 5, 3 and 2.
		int all = server + local;
		tv_all_order.setText(all + "");
		tv_server_order.setText(server + "");
		tv_local_order.setText(local + "");
	}

	/**
	 * 点击本月
	 */
	void btn1ButtonClick() {
		// 创建一个SimpleDateFormat
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();

		String time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH);

		// The range runs from the first of the current month to today.
		String time2 = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-01";

		choseDate(
				DateUtils.getStringByFormat(time2,
						"yyyy-MM-dd"),
				DateUtils.getStringByFormat(time, "yyyy-MM-dd"));
	}

	/**
	 * 点击上月
	 */
	void btn2ButtonClick() {

		Calendar cal = Calendar.getInstance();
		Date theDate = new Date();
		cal.setTime(theDate);
		// MONTH is zero-based, so its raw value is already the previous month's one-based number:
		// in March it is 2, giving day 1 to the last day of February.
		int month = cal.get(Calendar.MONTH);

		// 上个月的最后一天
		Calendar previous = Calendar.getInstance();
		previous.setTime(theDate);
		previous.add(Calendar.MONTH, -1);
		// Taken from a calendar moved back one month, so February correctly gets 28 or 29 days.
		int mMaxDay = previous.getActualMaximum(Calendar.DAY_OF_MONTH);
		int mSetYear = 0;

		// In January the raw value is 0, so the range becomes December of the previous year.
		if (month == 0) {
			mSetYear = cal.get(Calendar.YEAR) - 1;
			month = 12;

		} else {
			mSetYear = cal.get(Calendar.YEAR);

		}
		String endTime = mSetYear + "-" + month + "-" + mMaxDay;

		choseDate(
				DateUtils.getStringByFormat(mSetYear + "-" + month + "-01",
						"yyyy-MM-dd"),
				DateUtils.getStringByFormat(endTime, "yyyy-MM-dd"));

	}

	/**
	 * 选择开始时间
	 */

	void startButtonClick() {

		String time = tv_start.getText().toString().trim();

		// The picker is seeded with the field's current text and given tv_start as its target.
		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				time);
		dateTimePicKDialog.dateTimePicKDialog(tv_start);
	}

	/**
	 * 选择结束时间
	 */

	void endButtonClick() {

		String time = tv_end.getText().toString().trim();

		DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,
				time);
		dateTimePicKDialog.dateTimePicKDialog(tv_end);

	}

	/**
	 * 时间查询
	 */

	void serchButtonClick() {

		String startTime = tv_start.getText().toString().trim();

		String endTime = tv_end.getText().toString().trim();

		// Pieces 0, 1 and 2 are taken as year, month and day and parsed as integers, so each field
		// must hold at least three numeric parts.
		String first[] = DateUtils.getSplit(startTime, "-");
		String end[] = DateUtils.getSplit(endTime, "-");
		for (String string : first) {
			AbLogUtils.i(TAG, "string:" + string);
		}
		for (String string : end) {
			AbLogUtils.i(TAG, "string:" + string);
		}

		// Compares year, then month, then day; only a start later than the end is rejected, and
		// equal dates pass. With the same year and month, a start day of 15 and an end day of 3 is
		// refused.
		if (Integer.parseInt(first[0]) == Integer.parseInt(end[0])) {
			if (Integer.parseInt(first[1]) == Integer.parseInt(end[1])) {
				if (Integer.parseInt(first[2]) > Integer.parseInt(end[2])) {
					showToast("日期格式不对", 0);
					return;
				}
			} else if (Integer.parseInt(first[1]) > Integer.parseInt(end[1])) {
				showToast("日期格式不对", 0);
				return;
			}
		} else if (Integer.parseInt(first[0]) > Integer.parseInt(end[0])) {
			showToast("日期格式不对", 0);
			return;
		}

		choseDate(
				DateUtils.getStringByFormat(startTime, "yyyy-MM-dd"),
				DateUtils.getStringByFormat(endTime, "yyyy-MM-dd"));
	}

	/**
	 * 选择时间跳转页面
	 */

	void choseDate(String start, String end) {

		// The range is passed as the strings "start" and "end"; this screen stays on the back
		// stack.
		Intent mIntent = new Intent(this, PerformanceSerchActivity.class);
		mIntent.putExtra("start", start);
		mIntent.putExtra("end", end);
		startActivity(mIntent);
	}

	/**
	 * 查询从今天到 count 个月后的区间
	 */
	void swtichTime(int count) {
		// 创建一个SimpleDateFormat
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();

		String time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)
				+ "-" + c.get(Calendar.DAY_OF_MONTH);

		Calendar cal = Calendar.getInstance();
		Date theDate = new Date();
		cal.setTime(theDate);
		// Calendar.add clamps the day to the target month's length: one month from the 31st, going
		// into a 30-day month, lands on the 30th.
		cal.add(Calendar.MONTH, count);

		String time2 = cal.get(Calendar.YEAR) + "-"
				+ (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.DAY_OF_MONTH);

		choseDate(
				DateUtils.getStringByFormat(time,
						"yyyy-MM-dd"),
				DateUtils.getStringByFormat(time2, "yyyy-MM-dd"));

	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		// Every registered view routes to onClick, which dispatches on the view id.
		layout_back.setOnClickListener(this);
		btn_serch.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
	}

}
