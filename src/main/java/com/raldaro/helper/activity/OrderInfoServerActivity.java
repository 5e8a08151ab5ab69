/*
 * Shows one order passed in through the launching Intent and lets the user confirm it or send it
 * up to a superior on the server. onCreate injects the views, then initData reads the serialized
 * order and an order-type string, initView fills the header, seat, guest and goods sections, and
 * initListener routes the back, confirm and send buttons through onClick. Each button posts a
 * request through mHttpUtils, whose callback shows a progress dialog and passes the reply to a
 * handler that updates the local database and posts a refresh message to the order list. The order
 * bean, progressDialog and orderType are the state these steps share.
 */
package com.raldaro.helper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.OrderInfoGoodsBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.fragment.OrderServerFragment;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class OrderInfoServerActivity extends BaseActivity {

	/**
	 * Header view injected by ViewUtils; layout_back and tv_title below are looked up inside it in
	 * initView, so they carry no annotation.
	 */
	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title;

	/**
	 * Order read from the Intent in initData; every view and both requests read from it, so
	 * initData must run before initView.
	 */
	private OrderInfoBean bean;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	@ViewInject(R.id.btn_sendManager)
	private Button btn_sendManager;
	@ViewInject(R.id.tv_order_id)
	private TextView tv_order_id;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_phone_number_1)
	private TextView tv_phone_number_1;
	@ViewInject(R.id.tv_dec)
	private TextView tv_dec;
	@ViewInject(R.id.tv_seat)
	private TextView tv_seat;
	@ViewInject(R.id.tv_people)
	private TextView tv_people;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.img_head)
	private ImageView img_head;
	@ViewInject(R.id.linear_drink)
	private LinearLayout linear_drink;
	@ViewInject(R.id.linear_snack)
	private LinearLayout linear_snack;
	@ViewInject(R.id.tv_snack_count_all)
	private TextView tv_snack_count_all;
	@ViewInject(R.id.tv_drink_count_all)
	private TextView tv_drink_count_all;
	@ViewInject(R.id.tv_memo)
	private TextView tv_memo;
	@ViewInject(R.id.tv_car)
	private TextView tv_car;
	@ViewInject(R.id.linear_phone)
	private LinearLayout linear_phone;
	@ViewInject(R.id.linear_bottom)
	private LinearLayout linear_bottom;

	/**
	 * Created in each request's onStart and dismissed in its onSuccess or onFailure; both requests
	 * share this one field.
	 */
	private ProgressDialog progressDialog;
	/**
	 * When "1", initView hides the confirm and send buttons and lists goods from bean.mycar
	 * instead of the local database; any other value, including null from a missing extra, keeps
	 * the database path.
	 */
	private String orderType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject so the annotated ids resolve against it.
		setContentView(R.layout.activity_order_info_server);
		ViewUtils.inject(this);
		// Order matters: initView reads what initData loads, and initListener uses layout_back,
		// which initView looks up.
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// The extra stored under "orderInfoBean" is cast to OrderInfoBean and used right away by
		// myToString, so it must be present.
		bean = (OrderInfoBean) intent.getSerializableExtra("orderInfoBean");
		bean.myToString();
		// getStringExtra returns null when no "orderType" extra was sent; initView checks it with
		// TextUtils.isEmpty.
		orderType = intent.getStringExtra("orderType");
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText(bean.name + "的订台");

		tv_name.setText(bean.name);
		tv_phone_number_1.setText(bean.phone);
		tv_order_id.setText(bean.orderid);
		// Only the first non-empty of seat, room and santai is shown, with its matching label; if
		// all three are empty both views keep their layout text.
		if (!TextUtils.isEmpty(bean.seat)) {
			tv_dec.setText("选择卡座:");
			tv_seat.setText(bean.seat);
		} else if (!TextUtils.isEmpty(bean.room)) {
			tv_dec.setText("选择房间：");
			tv_seat.setText(bean.room);
		} else if (!TextUtils.isEmpty(bean.santai)) {
			tv_dec.setText("选择散台：");
			tv_seat.setText(bean.santai);
		}
		tv_people.setText(bean.people);
		tv_date.setText(bean.date);
		tv_time.setText(bean.time);
		tv_memo.setText(bean.memo);
		tv_car.setText(bean.car);
		setHeadImg(bean.url, img_head);

		LayoutInflater inflater = getLayoutInflater();
		// One LayoutParams instance is reused for every goods row added below.
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 添加购物车
		View view = null;
		TextView tv_goods_name = null;
		TextView tv_goods_count = null;
		OrderInfoGoodsBean goodsBean = null;

		int drink_count_all = 0;
		int snack_count_all = 0;

		// Goods rows come by default from those stored locally for this order id.
		List<OrderInfoGoodsBean> beans = mDatabaseHelper.getAllGoodsOrder(bean.orderid);

		// With orderType "1" the buttons are hidden and the local list is replaced by bean.mycar.
		if (!TextUtils.isEmpty(orderType) && orderType.equals("1")) {
			btn_confirm.setVisibility(View.GONE);
			btn_sendManager.setVisibility(View.GONE);
			beans = bean.mycar;
		}
		// Each item is routed by flag: "341" rows go to the drink list with the unit 支, "340" rows
		// to the snack list with the unit 份, and other flags are neither shown nor counted. For
		// example two "341" items with num "2" and "3" give a drink total of 5支; num must parse as
		// a decimal integer.
		for (int i = 0; i < beans.size(); i++) {

			goodsBean = beans.get(i);
			if (goodsBean.flag.equals("341")) {

				drink_count_all += Integer.parseInt(goodsBean.num);

				// Inflated with no parent, so setLayoutParams supplies the params before addView.
				view = inflater.inflate(R.layout.item_order_goods, null);
				tv_goods_name = (TextView) view
						.findViewById(R.id.tv_goods_name);
				tv_goods_count = (TextView) view
						.findViewById(R.id.tv_goods_count);

				tv_goods_name.setText(goodsBean.name);
				tv_goods_count.setText(goodsBean.num + "支");
				view.setLayoutParams(relLayoutParams);

				linear_drink.addView(view);

			} else if (goodsBean.flag.equals("340")) {

				snack_count_all += Integer.parseInt(goodsBean.num);

				view = inflater.inflate(R.layout.item_order_goods, null);
				tv_goods_name = (TextView) view
						.findViewById(R.id.tv_goods_name);
				tv_goods_count = (TextView) view
						.findViewById(R.id.tv_goods_count);

				tv_goods_name.setText(goodsBean.name);
				tv_goods_count.setText(goodsBean.num + "份");
				view.setLayoutParams(relLayoutParams);

				linear_snack.addView(view);

			}
		}
		// Totals are shown even when nothing was counted, for example "0支".
		tv_drink_count_all.setText(drink_count_all + "支");
		tv_snack_count_all.setText(snack_count_all + "份");

		linear_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the order's phone number to Utils.toneUpThePhone.
				Utils.toneUpThePhone(OrderInfoServerActivity.this, bean.phone);

			}
		});

		// isConfirm "1" hides the whole bottom button bar; any other value shows it.
		if(bean.isConfirm.equals("1")) {
			linear_bottom.setVisibility(View.GONE);
		} else {
			linear_bottom.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the three handled ids are the ones registered in initListener.
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_confirm:
			confirmButtonClick();
			break;
		case R.id.btn_sendManager:
			sendManagerButtonClick();
			break;

		default:
			break;
		}
	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		// The activity itself listens, so all three clicks arrive in onClick.
		layout_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_sendManager.setOnClickListener(this);
	}

	/**
	 * Posts the current user's uid, level and groupid with the order id; sendManagerSuccess
	 * decides the outcome from the reply.
	 */
	void sendManagerButtonClick() {
		
		String uid = Constant.getUser().uid;
		String level = Constant.getUser().level;
		String groupid = Constant.getUser().groupid;
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("oid", bean.orderid);
		params.addBodyParameter("level", level);
		params.addBodyParameter("groupid", groupid);
		
		AbLogUtils.i(TAG, "oid:" + bean.orderid);
		AbLogUtils.i(TAG, "uid:" + uid);
		AbLogUtils.i(TAG, "level:" + level);
		AbLogUtils.i(TAG, "groupid:" + groupid);
		
		// Clears the shared xUtils response cache before sending, so no earlier cached response is
		// reused for this request.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/control/SendOrder.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// Kept in the field so the later callbacks can dismiss it.
						progressDialog = ProgressDialog.show(
								OrderInfoServerActivity.this, null,
								"正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "发送上级:" + responseInfo.result);
						// The reply is handled before the dialog is dismissed, even when the
						// handler calls finish.
						sendManagerSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AbLogUtils.i(TAG, " error  " + error
								+ "msg    " + msg);
						showToast("网络请求异常", Toast.LENGTH_SHORT);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Only result "1" counts as success: the local order row is deleted, the list gets a
	 * REFRESH_SERVER message and the activity closes. A reply that does not parse, or has no
	 * result, shows a data-error toast; any other result shows a failure toast.
	 */
	void sendManagerSuccess(String result) {

		SimpleResultBean mBean = Utils.toResultBean(result);

		if (mBean == null || mBean.result == null) {
			showToast("数据异常", Toast.LENGTH_SHORT);
		} else if (mBean.result.equals("1")) {
			
			try {
				// A DbException is only printed, so the refresh and finish still go ahead.
				mDatabaseHelper.deleteOrderByOrderid(this, bean.orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			// The handler comes from MyApplication and belongs to OrderServerFragment, which
			// reloads on REFRESH_SERVER.
			OrderServerFragment.RefreshHandler mHandler = MyApplication.getRefreshHandler();
			Message message = new Message();
			message.what = Constant.REFRESH_SERVER;
			mHandler.sendMessage(message);
			
			showToast("该订单已发送上级", Toast.LENGTH_SHORT);
			finish();
		} else {
			showToast("发送失败", Toast.LENGTH_SHORT);
		}

	}

	void confirmButtonClick() {
		// Only isConfirm "0" sends a request; any other value just shows the already-confirmed
		// toast.
		if(bean.isConfirm.equals("0")) {
			AbLogUtils.i(TAG, "bean.orderid:==========" + bean.orderid);
			sendOrderConfirm(bean.orderid);
		} else {
			showToast("该订单已经确认", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Posts only uid and oid; confirmSuccess handles the reply.
	 */
	void sendOrderConfirm(String orderid) {
		String uid = Constant.getUser().uid;

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("oid", orderid);
		
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/control/ConfirmOrder.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(
								OrderInfoServerActivity.this, null,
								"正在确认订单，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收确认:" + responseInfo.result);
						confirmSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error
								+ "msg    " + msg);
						showToast("网络请求异常", Toast.LENGTH_SHORT);
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Result "0" shows a failure toast. Result "1" marks the order confirmed and checked locally,
	 * greys out and disables both buttons, refreshes the list and keeps the screen open. Result
	 * "2" does the same database updates and refresh, then finishes. Any other result gives no
	 * feedback.
	 */
	void confirmSuccess(String result) {

		SimpleResultBean mBean = Utils.toResultBean(result);

		if (mBean == null || mBean.result == null) {
			showToast("数据异常", Toast.LENGTH_SHORT);
		} else if (mBean.result.equals("0")) {
			showToast("确认失败", Toast.LENGTH_SHORT);
		} else if (mBean.result.equals("1")) {
			try {
				// Each update has its own try block, so a failure in the first does not skip the
				// second.
				mDatabaseHelper.updateOrderWithConfirm(bean.orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			try {
				mDatabaseHelper.updateOrderWithCheck(bean.orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			showToast("该订单已确认", Toast.LENGTH_SHORT);

			btn_confirm.setBackgroundColor(getResources().getColor(
					R.color.gray500));
			btn_sendManager.setBackgroundColor(getResources().getColor(
					R.color.gray500));
			btn_confirm.setClickable(false);
			btn_sendManager.setClickable(false);

			OrderServerFragment.RefreshHandler mHandler = MyApplication.getRefreshHandler();
			Message message = new Message();
			message.what = Constant.REFRESH_SERVER;
			mHandler.sendMessage(message);
			
			// Re-reads the order from the launching Intent; the views built in initView are not
			// rebuilt.
			initData();
		} else if (mBean.result.equals("2")) {
			
			try {
				mDatabaseHelper.updateOrderWithConfirm(bean.orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			try {
				mDatabaseHelper.updateOrderWithCheck(bean.orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			showToast("确认成功", Toast.LENGTH_SHORT);
			
			OrderServerFragment.RefreshHandler mHandler = MyApplication.getRefreshHandler();
			Message message = new Message();
			message.what = Constant.REFRESH_SERVER;
			mHandler.sendMessage(message);
			
			finish();
		}
	}
	
	/**
	 * An empty or null url sets the default head icon directly. Otherwise mImageLoader loads the
	 * url into the view, caching it in memory and on disk, with the default icon shown for an
	 * empty uri or on failure.
	 */
	@SuppressWarnings("deprecation")
	void setHeadImg(String url, ImageView view) {
		if (!TextUtils.isEmpty(url)) {
			
			if (url.length() == 1) {
				AbLogUtils.i(TAG, "url" + url);
				url = "drawable://" + R.drawable.icon_head_default;
			}
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true).cacheOnDisc(true).build();
			mImageLoader.displayImage(url, view, options);
		} else {
			view.setImageResource(R.drawable.icon_head_default);
		}
	}

}
