/*
 * Shows a strip of dates from today onward and, for the selected date, the locally stored orders
 * of type "2" sorted by time, and lets the user cancel an order through a server request. initData
 * binds the alarm service, builds the lists from the database and the phone contacts, then
 * attaches adapters. mList_local holds every order plus one placeholder per day in a 15-day
 * window, mDateList_local holds the strip, and mCurrentList is the slice for currentDate that the
 * info list shows. Refresh and cancel notices arrive through static listener registries and
 * rebuild both lists, and each date change is posted to the month handler and written into the
 * header.
 */
package com.raldaro.helper.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.adapter.OrderDateAdapter;
import com.raldaro.helper.adapter.OrderInfoLocalAdapter;
import com.raldaro.helper.bean.OrderDateBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.MyListener;
import com.raldaro.helper.listener.OrderLocalCancelListener;
import com.raldaro.helper.listener.OrderLocalRefreshListener;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ChinaDate2;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Lauar;
import com.raldaro.helper.view.HorizontalListView;
import com.raldaro.helper.view.PullToRefreshLayout;
import com.raldaro.helper.view.PullableListView;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class OrderLocalFragment extends BaseFragment implements OrderLocalRefreshListener.OnOrderLocalRefreshListener , OrderLocalCancelListener.OnOrderLocalCancelListener {

	@ViewInject(R.id.lv_date)
	private HorizontalListView lv_date;

	@ViewInject(R.id.lv_info)
	private PullableListView lv_info;

	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;

	/**
	 * Selected date, compared by string equality against bean dates, so formats must match
	 * exactly; empty until resetCurrentDay runs, which initLocalInfo treats as "select the first
	 * strip entry".
	 */
	private String currentDate = "";

	private OrderInfoLocalAdapter mOrderInfoLocalAdapter_local;
	private OrderDateAdapter mOrderDateAdapter_local;

	/**
	 * The info adapter is built over this instance, so the refresh methods clear and refill it in
	 * place instead of assigning a new list.
	 */
	private List<OrderInfoBean> mCurrentList = new ArrayList<OrderInfoBean>();

	/**
	 * initLocalInfo and loadData only append to this list and to mDateList_local, so every rebuild
	 * must clear both first.
	 */
	private List<OrderInfoBean> mList_local = new ArrayList<OrderInfoBean>();
	private List<OrderDateBean> mDateList_local = new ArrayList<OrderDateBean>();

	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();

	private ProgressDialog progressDialog;
	/**
	 * Holds the id of the order being cancelled so the asynchronous response handler in
	 * cancleSuccess can delete the matching database row.
	 */
	private String orderid;

	private AlarmReserveConnection alarmReserveConnection;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated, injected and initialised only once per fragment instance; later
		// calls return the cached view, so the service binding and listener registration also
		// happen once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_local, null);
			ViewUtils.inject(this, rootView);
			initData();
			initView();
			initListener();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void initData() {
		alarmReserveConnection = new AlarmReserveConnection();
		Intent mIntent = new Intent(getActivity(), AlarmReserveService.class);
		// The service receives the current user's uid as an intent extra; the connection object is
		// later asked for its binder in cancleSuccess.
		mIntent.putExtra("uid", Constant.getUser().uid);
		getActivity().bindService(mIntent, alarmReserveConnection,
				Service.BIND_AUTO_CREATE);

		// Order matters: initLocalInfo runs while currentDate is still empty, so it selects index
		// 0, which is today's placeholder after sorting; resetCurrentDay then sets currentDate to
		// today, matching that selection, and refreshInfo_local creates the adapters.
		initLocalInfo();
		resetCurrentDay();
		refreshInfo_local();

		updateOrderMonth(currentDate);
		setDate(currentDate);
	}

	/**
	 * 重新加载本地数据并刷新当前日期的列表
	 */
	private void onConfirmInitData() {
		// Uses refreshInfo_local2 because the adapters already exist; currentDate is kept, so the
		// previously selected date is reselected after the reload.
		initLocalInfo();
		refreshInfo_local2();
	}

	@Override
	public void initView() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Skipped until initData has set currentDate; each time the fragment is shown again, the
		// month handler and header are brought back in line with the selection.
		if (!TextUtils.isEmpty(currentDate)) {
			if (!hidden) {
				updateOrderMonth(currentDate);
				setDate(currentDate);
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void initListener() {

		OrderLocalRefreshListener.setListener(this);
		OrderLocalCancelListener.setListener(this);
		
		lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every flag first keeps exactly one entry selected; position indexes
				// mDateList_local directly because the strip adapter is built over that same list.
				for (int i = 0; i < mDateList_local.size(); i++) {
					mDateList_local.get(i).isSelect = false;
				}
				OrderDateBean mBean = mDateList_local.get(position);
				mBean.isSelect = true;
				currentDate = mBean.date;
				refreshInfo_local2();
				updateOrderMonth(currentDate);
				setDate(currentDate);
			}
		});

		// Pull-to-refresh reloads no data: it only ends the refresh animation after 200 ms, and
		// load-more ends at once.
		pullToRefreshLayout.setOnRefreshListener(new MyListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 千万别忘了告诉控件刷新完毕了哦！
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 200);
				super.onRefresh(pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				super.onLoadMore(pullToRefreshLayout);
				// 加载操作
				pullToRefreshLayout
						.loadmoreFinish(0);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds the service bound in initData; the binding is made only on the first
		// onCreateView, so it is released once, when the fragment itself goes, not with its view.
		getActivity().unbindService(alarmReserveConnection);
		OrderLocalRefreshListener.removeListener(this);
		OrderLocalCancelListener.removeListener(this);
	}

	@Override
	public void notifyRefresh() {
		// Both lists are cleared because initLocalInfo appends to them.
		mList_local.clear();
		mDateList_local.clear();
		onConfirmInitData();
	}

	@Override
	public void onClick(View v) {
	}

	private void initLocalInfo() {

		// Database orders are added first, then a placeholder bean for today and for each of the
		// next 14 days, so every day in the window has an entry even with no orders.
		loadData();

		String todayDate = DateUtils.getNowDateShort().toString();

		OrderInfoBean mInfoBean = new OrderInfoBean();
		
        String[] array = DateUtils.getDate(todayDate);
		
		String mDay = array[2];
		
		Date a = DateUtils.strToDate(todayDate);
		String mWeekDay = DateUtils.getWeek(a);
		
		mInfoBean.date = todayDate;
		mInfoBean.day = mDay;
		mInfoBean.weekDay = mWeekDay;
		
		mInfoBean.uid="";
		mInfoBean.isConfirm="0";
		mInfoBean.time = "00:00";
		// The placeholder's compareTime "0000" is the smallest possible value, so the descending
		// sort puts it after any order with a later time on that day.
		mInfoBean.compareTime="0000";
		mList_local.add(mInfoBean);
		
		
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so the 14 following days stay correct
		// across them; month and day are zero-padded, for example day 5 becomes "05", to match the
		// date format used elsewhere.
		for (int i = 0; i < 14; i++) {
			calendar.add(Calendar.DATE, 1);

			String day = calendar.get(Calendar.DAY_OF_MONTH) + "";

			if (day.length() == 1) {
				day = "0" + day;
			}

			String year = calendar.get(Calendar.YEAR) + "";

			String month = (calendar.get(Calendar.MONTH) + 1) + "";

			if (month.length() == 1) {
				month = "0" + month;
			}

			String dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) + "";

			if (dayOfMonth.length() == 1) {
				dayOfMonth = "0" + dayOfMonth;
			}

			String mDate = year + "-" + month + "-" + dayOfMonth;

			OrderInfoBean nextInfoBean = new OrderInfoBean();

			String[] nextArray = DateUtils.getDate(mDate);
			
			mDay = nextArray[2];
			
			Date b = DateUtils.strToDate(mDate);
			mWeekDay = DateUtils.getWeek(b);
			
			nextInfoBean.date = mDate;
			nextInfoBean.day = mDay;
			nextInfoBean.weekDay = mWeekDay;
			
			nextInfoBean.uid="";
			nextInfoBean.isConfirm="0";
			nextInfoBean.isCheck="1";
			nextInfoBean.time = "00:00";
			nextInfoBean.compareTime="0000";
			
			mList_local.add(nextInfoBean);
		}

		String[] todayArray = DateUtils.getSplit(todayDate, "-");

		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		// Keeps only beans dated today or later, comparing year, then month, then day as numbers:
		// same year and month needs day at least today's, a later month in the same year or any
		// later year always passes. Database orders past the 15-day window also pass, so the strip
		// can run longer than 15 days.
		for (OrderInfoBean bean : mList_local) {
			String[] beanArray = DateUtils.getSplit(bean.date, "-");
			if (Integer.parseInt(beanArray[0]) == Integer.parseInt(todayArray[0])) {
				if (Integer.parseInt(beanArray[1]) == Integer.parseInt(todayArray[1])) {
					if (Integer.parseInt(beanArray[2]) >= Integer.parseInt(todayArray[2])) {
						// Keying by date merges every bean on one date into a single strip entry;
						// the value "day/weekDay" of the last bean seen for that date wins.
						hashmap.put(bean.date, bean.day + "/" +bean.weekDay );
					}
				} else if (Integer.parseInt(beanArray[1]) > Integer.parseInt(todayArray[1])) {
					hashmap.put(bean.date, bean.day + "/" + bean.weekDay);
				}
			}else if(Integer.parseInt(beanArray[0]) > Integer.parseInt(todayArray[0])){
				hashmap.put(bean.date, bean.day + "/" + bean.weekDay );
			}
		}
		
		// HashMap iteration order is arbitrary, which is why the strip is sorted right after it is
		// built.
		Iterator iter = hashmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String val = (String) entry.getValue();

			OrderDateBean mBean = new OrderDateBean();
			// The value is split back on "/", so day and weekDay must not contain that character.
			String[] result = val.split("/");
			mBean.day = result[0];
			mBean.weekDay = result[1];
			mBean.isSelect = false;
			mBean.date = key;
			mBean.type = "2";

			String[] splitArray = DateUtils.getSplit(mBean.date, "-");
			String lunarFull = ChinaDate2.oneDay(Integer.parseInt(splitArray[0]), Integer.parseInt(splitArray[1]), Integer.parseInt(splitArray[2]));
			// Only the last two characters of the ChinaDate2.oneDay result are kept as the strip's
			// lunar label.
			mBean.lunar = lunarFull.substring(lunarFull.length() - 2,lunarFull.length());

			mDateList_local.add(mBean);
		}

		// Plain string comparison orders zero-padded year-month-day strings chronologically.
		Collections.sort(mDateList_local, new Comparator<OrderDateBean>() {
			@Override
			public int compare(OrderDateBean arg0, OrderDateBean arg1) {
				return arg0.date.compareTo(arg1.date);
			}
		});
		
		// After a reload the previously chosen date is marked again; if it has dropped out of the
		// strip, nothing is selected. With an empty currentDate, index 0 is safe to read because
		// today's placeholder always passes the filter.
		if (currentDate.length() >= 1) { // 重新加载之后选中当前日期
			for (int j = 0; j < mDateList_local.size(); j++) {
				if (mDateList_local.get(j).date.equals(currentDate)) {
					mDateList_local.get(j).isSelect = true;
				}
			}
		} else if (currentDate.length() == 0) {
			OrderDateBean first = mDateList_local.get(0);
			first.isSelect = true;
		}
	}

	private void resetCurrentDay() {
		String todayDate = DateUtils.getNowDateShort().toString();
		currentDate = todayDate;
	}

	private void refreshInfo_local() {

		// Adapters are created once over the shared list instances and reused on later calls.
		if (null == mOrderDateAdapter_local) {
			mOrderDateAdapter_local = new OrderDateAdapter(getActivity(),
					mDateList_local);
		}
		lv_date.setAdapter(mOrderDateAdapter_local);

		if (null == mOrderInfoLocalAdapter_local) {
			mOrderInfoLocalAdapter_local = new OrderInfoLocalAdapter(
					getActivity(), mCurrentList);
		}
		lv_info.setAdapter(mOrderInfoLocalAdapter_local);

		mCurrentList.clear();
		// mCurrentList gets every bean whose date equals currentDate, the placeholder included.
		for (int i = 0; i < mList_local.size(); i++) {
			OrderInfoBean bean = mList_local.get(i);
			if (bean.date.equals(currentDate)) {
				mCurrentList.add(bean);
			}
		}

		// Descending by compareTime as a string; four-digit "HHmm" values compare like times, so
		// "1500" comes before "0930", which comes before the "0000" placeholder.
		Collections.sort(mCurrentList, new Comparator<OrderInfoBean>() {
			@Override
			public int compare(OrderInfoBean arg0, OrderInfoBean arg1) {
				return arg1.compareTime.compareTo(arg0.compareTime);
			}
		});

		mOrderDateAdapter_local.notifyDataSetChanged();
		mOrderInfoLocalAdapter_local.notifyDataSetChanged();

	}

	/**
	 * Same filtering and sorting as refreshInfo_local without touching the list views; it
	 * dereferences both adapters, so refreshInfo_local must have run first.
	 */
	private void refreshInfo_local2() {
		mCurrentList.clear();
		for (int i = 0; i < mList_local.size(); i++) {
			OrderInfoBean bean = mList_local.get(i);
			if (bean.date.equals(currentDate)) {
				mCurrentList.add(bean);
			}
		}
		
		Collections.sort(mCurrentList, new Comparator<OrderInfoBean>() {
			@Override
			public int compare(OrderInfoBean arg0, OrderInfoBean arg1) {
				return arg1.compareTime.compareTo(arg0.compareTime);
			}
		});
		
		mOrderDateAdapter_local.notifyDataSetChanged();
		mOrderInfoLocalAdapter_local.notifyDataSetChanged();

	}
	
	
	private void loadData(){
		
		// Contacts are reread on every reload and used to mark whether each order's phone is saved
		// and to take its contact photo url.
		contactBeans = myAppUtils.getAllContacts();
		
		String uid = Constant.getUser().uid;
		List<OrderInfoBean> dbList = mDatabaseHelper.getAllOrder(uid, "2");
		
		if(dbList != null){
			// Orders are appended in reverse database order; Collections.sort is stable, so orders
			// with equal compareTime keep that reversed order in the list.
			for (int i = dbList.size()-1; i >= 0; i--) {
				OrderInfoBean bean = dbList.get(i);
				
				String[] array = DateUtils.getDate(bean.date);
				
				String mDay = array[2];
				
				Date a = DateUtils.strToDate(bean.date);
				String mWeekDay = DateUtils.getWeek(a);
				
				bean.day = mDay;
				bean.weekDay = mWeekDay;
				
				SystemContactBean result = myAppUtils.isExistContactByPhone(bean.phone, contactBeans);
				if(result == null){
					bean.isSaveContact = 0;
				}else {
					bean.isSaveContact = 1;
				}
				
				String url = myAppUtils.isExistContactHead(bean.phone, contactBeans);
				if(!TextUtils.isEmpty(url)){
					bean.url = url;
				}
			
				// compareTime is the time with its colon removed, for example "09:30" becomes
				// "0930"; an empty time becomes "0000" and sorts with the placeholder.
				String compareBean = "0000";
				if(!TextUtils.isEmpty(bean.time)){
				  compareBean = bean.time.replace(":", "");	
				}
				bean.compareTime=compareBean;
				
				mList_local.add(bean);

			}
			
		}
	}

	
	@SuppressWarnings("unused")
	private void testLocalData() {

		String[] mDates = { "2015-10-28", "2015-10-25", "2015-10-25",
				"2015-10-01","2015-10-11" ,"2015-12-22" };

		for (int i = 0; i < mDates.length; i++) {

			OrderInfoBean mBean = new OrderInfoBean();
			
			String[] mStr = DateUtils.getDate(mDates[i]);
			
			String mDay = mStr[2];
			
			Date a = DateUtils.strToDate(mDates[i]);
			String mWeekDay = DateUtils.getWeek(a);
			
			mBean.day = mDay;
			mBean.weekDay = mWeekDay;
			
			mBean.type = "2";
			mBean.uid = i + "";
			mBean.name = "拿破仑" + i;
			mBean.url = "http://img4.imgtn.bdimg.com/it/u=3356993881,3384033199&fm=21&gp=0.jpg";
			mBean.phone = "1234567890" + i;
			mBean.seat = "k" + i;
			mBean.people = i + "人";
			mBean.date = mDates[i];
			mBean.time = "15:00";
			mList_local.add(mBean);
		}

	}

	private void sendOrderCancel(String orderid) {

		String uid = Constant.getUser().uid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("orderid", orderid);

		// Clears xUtils' shared response cache before the request is sent.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/CancelOrder.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog opened here is dismissed in both onSuccess and onFailure,
						// after the result has been handled.
						progressDialog = ProgressDialog
								.show(getActivity(), null, "正在删除订单，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						AbLogUtils.i(TAG, "接收请求消息:" + responseInfo.result);

						cancleSuccess(responseInfo.result);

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
	
	
	private void cancleSuccess(String result){
		// A null bean or result shows a data error, "0" shows a cancel failure, and "1" deletes
		// the local row, resets alarms and rebuilds the lists; any other value shows nothing.
		SimpleResultBean mBean = Utils.toResultBean(result);
		if(mBean == null || mBean.result ==null){
			showToast("数据异常", Toast.LENGTH_SHORT);
		}else if(mBean.result.equals("0")){
			showToast("取消失败", Toast.LENGTH_SHORT);
		}else if(mBean.result.equals("1")){
			try {
				// A DbException while deleting is only printed, and the success toast, alarm reset
				// and reload still follow.
				mDatabaseHelper.deleteOrderByOrderid(getActivity(), orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			showToast("取消成功", Toast.LENGTH_SHORT);
			// Alarms are reset only after the local row has been deleted, then both lists are
			// cleared and rebuilt so the cancelled order disappears while the selected date stays.
			alarmReserveConnection.getAlarmBinder().resetAllOrderAlarm();
			mList_local.clear();
			mDateList_local.clear();
			onConfirmInitData();
		}
	}

	@Override
	public void notifyCancel(String id) {
		orderid = id;
		sendOrderCancel(orderid);
	}
	
	private void updateOrderMonth(String currentDate){

		AbLogUtils.i(TAG,"updateOrderMonth");
		// Sends the selected date to the handler registered in MyApplication under the key "date"
		// with what set to Constant.REFRESH_ORDER_MONTH; the handler must already be registered
		// there.
		OrderFragment.OrderRefreshMonthHandler handler = MyApplication.getOrderRefreshMonthHandler();
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("date", currentDate);
		message.setData(bundle);
		message.what = Constant.REFRESH_ORDER_MONTH;
		handler.sendMessage(message);
	}
	
	private void setDate(String currentDate){
		
		// Index 0 is empty so the lunar month number from Lauar.getLunar2, 1 to 12, indexes its
		// name directly.
		String[] oldDateArray = {"", "一月", "二月", "三月","四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};
		String date = "";
		String week = "";
		String myLunar = "";
		String[] strArr = DateUtils.getSplit(currentDate, "-");
		
		// The weekday is taken from the strip entry for currentDate; if the date is not in the
		// strip, week stays empty and the header shows "周" alone.
		for (int i = 0; i < mDateList_local.size(); i++) {
			if (mDateList_local.get(i).date.equals(currentDate)) {
				week = "" + mDateList_local.get(i).weekDay;
			}
		}
		
		// Date parts "Y", "MM", "DD" become "Y年MM月DD日"; the lunar part joins the lunar year from
		// oldResult[0], the month name and the two-character day label from ChinaDate2.
		date = strArr[0]+"年"+strArr[1]+"月"+strArr[2]+"日";
		week = "周"+week;
		
		String[] oldResult = Lauar.getLunar2(strArr[0], strArr[1], strArr[2]);
		
		int month = Integer.parseInt(oldResult[1]);
		
		String lunarFull = ChinaDate2.oneDay(Integer.parseInt(strArr[0]), Integer.parseInt(strArr[1]), Integer.parseInt(strArr[2]));
		myLunar = lunarFull.substring(lunarFull.length() - 2,lunarFull.length());
		
		String lunar = oldResult[0]+"年"+oldDateArray[month]+myLunar;
		
		tv_date.setText(date+"   "+week+"   "+lunar);
	}

}
