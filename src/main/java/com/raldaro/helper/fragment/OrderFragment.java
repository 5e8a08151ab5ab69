/*
 * Hosts an order screen that swaps between two child list fragments in one container and opens the
 * add-table screen. onCreateView runs the setup once per instance in a fixed order. initData
 * registers a month-refresh Handler with the application, initView adds both children with only
 * the server list visible, and initListener wires the three clickable views. Clicks go through
 * onClick to switchList, which restyles the two tabs, and to switchFragment, which uses
 * currentFragment to decide what to hide. A POST request path parses a JSON reply and forwards its
 * non-empty map, seat, room and santai values as extras to AddTableActivity.
 */
package com.raldaro.helper.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.AddTableActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;

public class OrderFragment extends BaseFragment {
	@ViewInject(R.id.tv_order_list)
	private TextView tv_order_list;
	@ViewInject(R.id.tv_order_list_other)
	private TextView tv_order_list_other;
	@ViewInject(R.id.tv_month)
	private TextView tv_month;

	/**
	 * switchFragment reads this to know which child to hide, so it must always point at the child
	 * that is currently shown.
	 */
	private Fragment currentFragment;// 当前fragment对象
	private FragmentManager fm;
	private Fragment serverFragment;
	private Fragment localFragment;
	@ViewInject(R.id.tv_add_order)
	private TextView tv_add_order;
	private ProgressDialog progressDialog;
	/**
	 * Kept in a field and also stored on MyApplication, so code outside this fragment can post
	 * REFRESH_ORDER_MONTH messages to it.
	 */
	private OrderRefreshMonthHandler orderRefreshMonthHandler;

	/**
	 * Created with the no-argument constructor inside initData, so it is bound to the looper of
	 * the thread that runs onCreateView; it forwards every message to refreshMessage.
	 */
	public final class OrderRefreshMonthHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			refreshMessage(msg);
			super.handleMessage(msg);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view reuses it and initView does not add the
		// two children a second time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order, null);
			ViewUtils.inject(this, rootView);
			initData();
			initView();
			initListener();
		}
		return rootView;
	}

	public void refreshMessage(Message msg) {
		if (msg.what == Constant.REFRESH_ORDER_MONTH) {
			String date = msg.getData().getString("date");
			AbLogUtils.i(TAG, "date:" + date);
			// The second field after splitting on "-" is the month number; for an input whose
			// second field is "03", parseInt gives 3 and the third month name is shown.
			String[] split = DateUtils.getSplit(date, "-");
			// Index 0 is left empty so that month numbers 1 to 12 index the array directly without
			// subtracting one.
			String[] arrays = new String[] { "", "一月", "二月", "三月", "四月", "五月",
					"六月", "七月", "八月", "九月", "十月", "十一月", "十二月" };
			tv_month.setText(arrays[Integer.parseInt(split[1])]);
		}
	}

	@Override
	public void initData() {
		orderRefreshMonthHandler = new OrderRefreshMonthHandler();
		MyApplication app = (MyApplication) getActivity().getApplication();
		app.setOrderRefreshMonthHandler(orderRefreshMonthHandler);
	}

	@Override
	public void initView() {
		fm = getActivity().getSupportFragmentManager();
		serverFragment = new OrderServerFragment();
		localFragment = new OrderLocalFragment();
		// Both children go into fl_content in one transaction with the local one hidden, so later
		// switches only toggle visibility and each child keeps its state.
		FragmentTransaction bt = fm.beginTransaction();
		bt.add(R.id.fl_content, serverFragment, "serverFragment");
		bt.add(R.id.fl_content, localFragment, "localFragment");
		bt.show(serverFragment).hide(localFragment);
		currentFragment = serverFragment;
		bt.commit();
		// currentFragment is already serverFragment here, so the switchFragment call commits
		// nothing; only the tab styling changes.
		switchList(1);
		switchFragment(serverFragment);
	}

	@Override
	public void initListener() {
		tv_order_list.setOnClickListener(this);
		tv_order_list_other.setOnClickListener(this);
		tv_add_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_order_list:// 订单列表
			switchList(1);
			switchFragment(serverFragment);
			break;
		case R.id.tv_order_list_other:// 其他
			switchFragment(localFragment);
			switchList(2);
			break;
		case R.id.tv_add_order:// 添加订单----跳转到开始下单界面
			String level = Constant.getUser().level;
			// User levels "1" to "5" open AddTableActivity with browerType 2, and any other level
			// opens it with browerType 1.
			if (level.equals("1") || level.equals("2") || level.equals("3")
					|| level.equals("4") || level.equals("5")) {// 权限1到5
				Intent mIntent = new Intent(getActivity(),
						AddTableActivity.class);
				mIntent.putExtra("browerType", 2);
				startActivity(mIntent);
			} else {// 别的权限
				Intent mIntent2 = new Intent(getActivity(),
						AddTableActivity.class);
				mIntent2.putExtra("browerType", 1);
				startActivity(mIntent2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 联网获取餐桌平面地图信息
	 */
	@SuppressWarnings("unused")
	private void sendAddOrder() {
		String uid = Constant.getUser().uid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; no zero padding is added, so the third month
		// and seventh day give "year-3-7".
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String endTime = year + "-" + month + "-" + day;
		params.addBodyParameter("uid", uid);
		AbLogUtils.i(TAG, "endTime:" + endTime);
		params.addBodyParameter("endTime", endTime);
		// Clears the shared static response cache before the request is sent.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/GetInfor.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is kept in a field so that the success and failure callbacks
						// can dismiss it.
						progressDialog = ProgressDialog.show(getActivity(),
								null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:" + "添加订单:"
								+ responseInfo.result);
						getInfoSuccess(responseInfo.result);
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

	private void getInfoSuccess(String result) {
		SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
		// A null result shows a data-error toast, "1" builds the add-table intent, and any other
		// value shows a fetch-failed toast.
		if (mBean.result == null) {
			showToast("数据异常", Toast.LENGTH_SHORT);
		} else if (mBean.result.equals("1")) {
			String map = mBean.imageurl;
			String seat = mBean.seat;
			String room = mBean.room;
			String disperse = mBean.santai;
			Intent mIntent = new Intent(getActivity(), AddTableActivity.class);
			mIntent.putExtra("browerType", 2);
			// Each value is added only when it is non-empty, so the receiving activity finds the
			// extra absent rather than empty; santai is passed under the key "disperse".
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
			startActivity(mIntent);
		} else {
			showToast("获取失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 切换显示的fragment
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Compares by reference; choosing the child already shown commits no transaction.
		if (currentFragment != fragment) {// 如果切换的的不是当前的fragment
			FragmentTransaction bt = fm.beginTransaction();
			bt.show(fragment).hide(currentFragment);
			currentFragment = fragment;
			bt.commit();
		}
	}

	/**
	 * 切换列表
	 * 
	 * @param tag
	 *            1：订单列表 2：其他
	 */
	private void switchList(int tag) {
		// Tag 1 gives the order-list tab the white3 stroke selector and blue text, with the other
		// tab transparent and white; tag 2 does the reverse using the white2 selector; any other
		// tag leaves both tabs unchanged.
		switch (tag) {
		case 1:
			tv_order_list.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_stroke_white3));
			tv_order_list.setTextColor(getResources().getColor(
					R.color.light_blue900));
			tv_order_list_other.setBackgroundDrawable(getResources().getDrawable(
					R.color.transparent));
			tv_order_list_other.setTextColor(getResources().getColor(R.color.white));
			break;
		case 2:
			tv_order_list.setBackgroundDrawable(getResources().getDrawable(
					R.color.transparent));
			tv_order_list.setTextColor(getResources().getColor(R.color.white));
			tv_order_list_other.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_btn_stroke_white2));
			tv_order_list_other.setTextColor(getResources().getColor(
					R.color.light_blue900));
			break;

		default:
			break;
		}

	}

}
