/*
 * Shows one booking, received in the intent as an OrderInfoBean under "orderInfoBean", by filling
 * the detail views from its fields, and lets the user dial its phone numbers and, when the "type"
 * extra is "2", edit it. initData must run before initView because initView reads the bean it
 * stores. Editing opens AddTableActivity with request code 20 and browerType 3. For user levels
 * "1" to "5" the server's layout options are fetched first; other levels go straight there. When a
 * result with code 20 comes back, the returned bean replaces the current one and initView runs
 * again to refresh the screen.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.AddTableActivity;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Calendar;

/**
 * 描述：查看本地订单
 */
public class PerformanLocalActivity extends BaseActivity {

	@ViewInject(R.id.layout_back)
	private RelativeLayout layout_back;

	@ViewInject(R.id.img_head)
	private ImageView img_head;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	@ViewInject(R.id.tv_phone_number)
	private TextView tv_phone_number;

	@ViewInject(R.id.tv_order_id)
	private TextView tv_order_id;

	@ViewInject(R.id.tv_dec)
	private TextView tv_dec;

	@ViewInject(R.id.tv_seat)
	private TextView tv_seat;

	@ViewInject(R.id.tv_people)
	private TextView tv_people;

	@ViewInject(R.id.tv_memo)
	private TextView tv_memo;

	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	@ViewInject(R.id.tv_time)
	private TextView tv_time;

	@ViewInject(R.id.tv_modify)
	private TextView tv_modify;

	@ViewInject(R.id.tv_car)
	private TextView tv_car;

	@ViewInject(R.id.linear_phone)
	private LinearLayout linear_phone;
	/**
	 * Set from the intent in initData and replaced in onActivityResult; every display and call
	 * path reads from it.
	 */
	private OrderInfoBean bean;

	private ProgressDialog progressDialog;

	/**
	 * Any value other than "2", including a missing extra, keeps the modify button in its layout
	 * visibility.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performan_local);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		bean = (OrderInfoBean) intent
				.getSerializableExtra("orderInfoBean");
		type = intent.getStringExtra("type");
	}

	@Override
	public void initView() {
		AbLogUtils.i(TAG, "查看本地订单");
		bean.myToString();
		tv_title.setText(bean.name + "的订台");
		tv_name.setText(bean.name);

		// Stays empty when the booking has no phone, so the view is cleared rather than left with
		// stale text on a refresh.
		String result = "";
		if (!TextUtils.isEmpty(bean.phone)) {
			String phones[] = DateUtils.getSplit(bean.phone, ",");
			// Several comma-separated numbers are shown one per line: three pieces give two
			// newlines, with none after the last.
			if (phones.length > 1) {
				for (int i = 0; i < phones.length; i++) {
					String string = phones[i];
					if (i == phones.length - 1) {
						result = result + string;
					} else {
						result = result + string + "\n";
					}

				}
			} else {
				result = bean.phone;

			}
		}
		tv_phone_number.setText(result);

		tv_order_id.setText(bean.orderid);

		// Seat takes precedence over room, and room over santai; when all three are empty, both
		// labels keep their current text, which after a refresh is the previous booking's.
		if (!TextUtils.isEmpty(bean.seat)) {
			tv_dec.setText("选择卡座:");

			tv_seat.setText(bean.seat);
		} else if (!TextUtils.isEmpty(bean.room)) {
			tv_dec.setText("选择房间:");
			tv_seat.setText(bean.room);
		} else if (!TextUtils.isEmpty(bean.santai)) {
			tv_dec.setText("选择散台:");
			tv_seat.setText(bean.santai);
		}

		tv_people.setText(bean.people);
		tv_date.setText(bean.date);
		tv_time.setText(bean.time);
		tv_memo.setText(bean.memo);
		tv_car.setText(bean.car);
		setHeadImg(bean.url, img_head);

		mDatabaseHelper.getAllGoodsOrder(bean.orderid);

		// The button is only ever made visible here, never hidden, so a refresh cannot hide it
		// again.
		if (!TextUtils.isEmpty(type) && type.equals("2")) {
			tv_modify.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.tv_modify:
			modifyButtonClick();
			break;

			case R.id.linear_phone:
				call();
				break;
		default:
			break;
		}
	}

	/**
	 * Mirrors the split in initView: one number is dialled directly, several open a chooser, and
	 * no phone does nothing.
	 */
	private void call() {
		if (!TextUtils.isEmpty(bean.phone)) {
			String phones[] = DateUtils.getSplit(bean.phone, ",");
			if (phones.length > 1) {
				showPhoneNumsDialog(phones);
			} else {
				Utils.toneUpThePhone(this,bean.phone);
			}
		}
	}

	void modifyButtonClick() {

		String level = Constant.getUser().level;
		// Only these five level strings fetch the layout from the server first; any other level
		// opens the editor without map, seat, room or disperse extras.
		if (level.equals("1") || level.equals("2") || level.equals("3")
				|| level.equals("4") || level.equals("5")) {
			sendAddOrder();
		} else {

			
			Intent mIntent = new Intent(this, AddTableActivity.class);
			mIntent.putExtra("browerType", 3);
			mIntent.putExtra("orderInfoBean", bean);
			startActivityForResult(mIntent, 20);

		}

	}

	private void sendAddOrder() {
		String uid = Constant.getUser().uid;

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);

		Calendar c = Calendar.getInstance();
		// Parts are not zero-padded, so month 3 and day 7 give "year-3-7" as endTime.
		String year = c.get(Calendar.YEAR) + "";
		String month = (c.get(Calendar.MONTH) + 1) + "";
		String day = c.get(Calendar.DAY_OF_MONTH) + "";
		String date = year + "-" + month + "-" + day;

		params.addBodyParameter("endTime", date);

		// Clears xUtils' shared HTTP cache so this POST is answered by the server rather than an
		// earlier cached copy.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/control/GetInfor.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Assigned here and dismissed in both onSuccess and onFailure, so the
						// dialog spans the whole request.
						progressDialog = ProgressDialog.show(
								PerformanLocalActivity.this, null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:添加订单:"
								+ responseInfo.result);
						getInfoSuccess(responseInfo.result);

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

	protected void getInfoSuccess(String result) {
		SimpleResultBean mBean = mGson
				.fromJson(result, SimpleResultBean.class);
		// A parsed reply without a result field is reported as bad data; result "1" is the only
		// success value.
		if (mBean.result == null) {
			showToast("数据异常", 0);
		} else {
			if (mBean.result.equals("1")) {
				String map = mBean.imageurl;
				String seat = mBean.seat;
				String room = mBean.room;
				String disperse = mBean.santai;
				Intent mIntent = new Intent(this, AddTableActivity.class);
				// Only non-empty layout values are passed, so AddTableActivity sees a missing
				// extra rather than an empty string.
				if (!TextUtils.isEmpty(map)) {
					mIntent.putExtra("map", map);
				}
				if (!TextUtils.isEmpty(seat)) {
					mIntent.putExtra("seat", seat);
				}
				if (!TextUtils.isEmpty(room)) {
					mIntent.putExtra("room", room);
				}

				if (!TextUtils.isEmpty(disperse)) {
					mIntent.putExtra("disperse", disperse);
				}
				mIntent.putExtra("browerType", 3);// 编辑页面
				mIntent.putExtra("orderInfoBean", bean);
				startActivityForResult(mIntent, 20);

			} else {
				showToast("获取失败", 0);
			}

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch checks the result code, not the request code, so any child finishing with
		// code 20 and an "orderInfoBean" extra refreshes this screen.
		if (20 == resultCode) {
			AbLogUtils.i(TAG, "接收更新数据");
			bean = (OrderInfoBean) data
					.getSerializableExtra("orderInfoBean");
			bean.myToString();
			initView();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_modify.setOnClickListener(this);
		linear_phone.setOnClickListener(this);
	}

	/**
	 * 网络图片设置
	 */

	void setHeadImg(String url, ImageView imageView) {

		if (!TextUtils.isEmpty(url)) {

			if (url.length() == 1) {
				AbLogUtils.i(TAG, "url" + url);
				url = "drawable://" + R.drawable.icon_head_default;
			}

			// Empty-URI and load-failure cases both fall back to the default head, and images are
			// cached in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true).cacheOnDisc(true).build();

			mImageLoader.displayImage(url, imageView, options);

		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}

	}
	
	private void showPhoneNumsDialog(final String[] phoneNums) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择要拨打的号码");
		builder.setItems(phoneNums, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// which is the index of the tapped row, matching the order of phoneNums passed to
				// setItems.
				Utils.toneUpThePhone(PerformanLocalActivity.this, phoneNums[which]);

				dialog.dismiss();

			}
		});

		AlertDialog mDialog = builder.create();
		// Tapping outside cancels without dialling.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

}
