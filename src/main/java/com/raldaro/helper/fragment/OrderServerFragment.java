/*
 * Shows a service-order screen: a horizontal strip of dates from today through the next fourteen
 * days and, below it, the orders stored for the selected date, latest time first. loadData reads
 * orders from the local database, initServerInfo adds one placeholder per day to mList_server and
 * builds the date strip, and refreshInfo_server or refreshInfo_server2 filter that list into
 * mCurrentList for the adapter. Pull-to-refresh asks the server about stored orders, saves what it
 * returns, and posts a refresh message to the handler kept in MyApplication, which clears both
 * lists and rebuilds them. Confirm and delete callbacks send a request and rebuild the same way on
 * success; because both lists are only appended to, every rebuild must clear them first.
 */
package com.raldaro.helper.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.adapter.OrderDateAdapter;
import com.raldaro.helper.adapter.OrderInfoAdapter;
import com.raldaro.helper.bean.OrderDateBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.OrderInfoGoodsBean;
import com.raldaro.helper.bean.OrderListAllBean;
import com.raldaro.helper.bean.OrderListBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.BottomMessageListener;
import com.raldaro.helper.listener.MyListener;
import com.raldaro.helper.listener.OrderServerConfirmListener;
import com.raldaro.helper.listener.OrderServerDeleteListener;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ChinaDate2;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Lauar;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.view.HorizontalListView;
import com.raldaro.helper.view.PullToRefreshLayout;
import com.raldaro.helper.view.PullableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the static confirm and delete listener in initListener and unregistered in
 * onDestroy, so order rows reach notifyConfirm and notifyDelete on the current instance.
 */
@SuppressLint("NewApi")
public class OrderServerFragment extends BaseFragment implements OrderServerConfirmListener.OnOrderServerConfirmListener,OrderServerDeleteListener.OnOrderServerDeleteListener{

	@ViewInject(R.id.refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@ViewInject(R.id.lv_date)
	private HorizontalListView listView_date;
	@ViewInject(R.id.lv_info)
	private PullableListView lv_info;
	@ViewInject(R.id.linear_title)
	private LinearLayout linear_title;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	
	
	/**
	 * Created once in refreshInfo_server over mDateList_server; refreshInfo_server2 only notifies
	 * it and so needs it to exist already.
	 */
	private OrderDateAdapter mOrderDateAdapter_server;

	private Vibrator vibrator;
	private MediaPlayer mMediaPlayer;
	
	private OrderInfoAdapter mOrderInfoAdapter_server;

	/**
	 * Order id of the latest confirm request; confirmSuccess updates the database by this field,
	 * not by its orderid argument.
	 */
	private String confirmtOrderid = "";
	/**
	 * Selected day as "yyyy-MM-dd"; it decides which strip entry gets isSelect and which orders
	 * fill mCurrentList, and setDate splits it on "-" into three parts.
	 */
	private String currentDate = "";

	/**
	 * Rows the order adapter shows: the mList_server entries whose date equals currentDate. The
	 * adapter holds this same list object, so it is cleared and refilled in place, never replaced.
	 */
	private List<OrderInfoBean> mCurrentList = new ArrayList<OrderInfoBean>();
	/**
	 * Database orders plus one placeholder per day for fifteen days; loadData and initServerInfo
	 * append to it, so it must be cleared before each rebuild.
	 */
	private List<OrderInfoBean> mList_server = new ArrayList<OrderInfoBean>();
	/**
	 * One entry per distinct date from today on, sorted ascending, with count holding that date's
	 * unchecked orders.
	 */
	private List<OrderDateBean> mDateList_server = new ArrayList<OrderDateBean>();
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();

	/**
	 * Created in initData on the thread running onCreateView and stored in MyApplication, so
	 * messages posted from other code are handled here through refreshMessage.
	 */
	private RefreshHandler mRefreshHandler;
	/**
	 * Shared by the confirm and delete requests: shown in onStart, dismissed in onSuccess or
	 * onFailure.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once; when the view is requested again the cached
		// rootView is returned and initData is not rerun.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_server,
					null);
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
		vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		mRefreshHandler = new RefreshHandler();
		// The handler goes into MyApplication before any data is loaded, so refreshes posted
		// elsewhere reach this fragment.
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		myApp.setRefreshHandler(mRefreshHandler);
		String todayDate = DateUtils.getNowDateShort().toString();
		// currentDate must be set before initServerInfo, which marks the matching strip entry as
		// selected.
		currentDate = todayDate;
		initServerInfo();
        resetCurrentDay();
        refreshInfo_server();
        // Level "0" shows only the title bar and hides the order list; any other non-empty level
        // shows the list; an empty level leaves the layout's own visibility.
        String level = Constant.getUser().level;
        if(!TextUtils.isEmpty(level)){
        	if(level.equals("0")){
                linear_title.setVisibility(View.VISIBLE);
                lv_info.setVisibility(View.GONE);
                pullToRefreshLayout.setVisibility(View.GONE);
        	}else{
        		linear_title.setVisibility(View.GONE);
        		lv_info.setVisibility(View.VISIBLE);
        		pullToRefreshLayout.setVisibility(View.VISIBLE);
        	}
        }
        // Tells OrderFragment which day is selected, then writes the header text for that day.
        updateOrderMonth(currentDate);
        setDate(currentDate);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment becomes visible again, the month handler and header are refreshed for
		// the day still selected; hiding it changes nothing.
		if(!TextUtils.isEmpty(currentDate)){
			if(!hidden){
				updateOrderMonth(currentDate);
				setDate(currentDate);
			}
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Callers clear mList_server and mDateList_server first, since initServerInfo appends.
	 * Adapters are only notified here, so refreshInfo_server must already have run, as it does in
	 * initData.
	 */
	void onConfirmInitData() {
		initServerInfo();
        resetCurrentDay();
        refreshInfo_server2();
	}

	@Override
	public void initView() {
	}

	private void refreshMessage(Message msg) {
		int what = msg.what;
		// 5112: order data changed, reset alarms and reload the list
		if (what == Constant.REFRESH_SERVER) {
			AbLogUtils.i(TAG, "消息更新界面--------------------");
			// Binding is asynchronous: the alarms are reset once the service is connected.
			AlarmReserveConnection.resetAllOrderAlarm(Constant.getUser().uid);
	        // Level "0" hides the list without rebuilding; any other non-empty level clears both
	        // lists and rebuilds them with the same currentDate kept selected.
	        String level = Constant.getUser().level;
	        if(!TextUtils.isEmpty(level)){
	        	if(level.equals("0")){
	                linear_title.setVisibility(View.VISIBLE);
	                lv_info.setVisibility(View.GONE);
	                pullToRefreshLayout.setVisibility(View.GONE);
	        	}else{
	        		mDateList_server.clear();
	        		mList_server.clear();
	        		onConfirmInitData();
	        		linear_title.setVisibility(View.GONE);
	        		lv_info.setVisibility(View.VISIBLE);
	        		pullToRefreshLayout.setVisibility(View.VISIBLE);
	        		// Sound and vibration follow only a message whose data holds messageType "1";
	        		// the refresh posted by compareSuccess carries no data, so it updates
	        		// silently.
	        		String messageType = msg.getData().getString("messageType");
					if(!TextUtils.isEmpty(messageType)){
						if(messageType.equals("1")){//服务
					        AudioManager mAudioManager = (AudioManager) this.getActivity().getSystemService(Service.AUDIO_SERVICE)  ;  
					        int currentVoice = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);//当前系统声音大小  
					        int currentRing = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);//当前响铃声音大小 
					        String voice = Utils.getPreDefault(getActivity(), "setting", "voice_check", "1");
					        String shake = Utils.getPreDefault(getActivity(), "setting", "shake_check", "1");
					        AbLogUtils.i(TAG, "voice："+voice);
					        AbLogUtils.i(TAG, "shake："+shake);
					        // Nothing plays or vibrates when both system and ring volumes are
					        // zero; otherwise each effect follows its own setting, which defaults
					        // to "1" (on) when never saved.
					        if(!(currentVoice==0&&currentRing==0)){
					        	if(voice.equals("1")){
							    	startAlarm();
					        	}
					        	if(shake.equals("1")){
							    	vibrator.vibrate(500);
					        	}
					        }
						}
					}
	        	}
	        }
	        
	    }
	}
	
	@Override
	public void initListener() {
		listView_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every selection so exactly one date stays marked, then moves currentDate
				// to the tapped date and refilters the loaded orders without reading the database
				// again.
				for (int i = 0; i < mDateList_server.size(); i++) {
					mDateList_server.get(i).isSelect = false;
				}
				OrderDateBean mBean = mDateList_server.get(position);
				mBean.isSelect = true;
				currentDate = mBean.date;
				refreshDateMessage();
				refreshInfo_server2();
				updateOrderMonth(currentDate);
				setDate(currentDate);
			}
		});
		
		OrderServerConfirmListener.setListener(this);
		OrderServerDeleteListener.setListener(this);
		
		// A pull down compares with the server; loading more has no pages here, so it is finished
		// at once with code 0.
		pullToRefreshLayout.setOnRefreshListener(new MyListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				sendOrderCompare();
				super.onRefresh(pullToRefreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				super.onLoadMore(pullToRefreshLayout);
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the static registrations made in initListener.
		OrderServerDeleteListener.removeListener(this);
		OrderServerConfirmListener.removeListener(this);
	}
	

	@Override
	public void onClick(View v) {
	}

	/**
	 * Loads stored orders first, then appends a placeholder for today and one for each of the next
	 * 14 days with isCheck "1", so every day in the window gets a strip entry even without orders.
	 */
	private void initServerInfo() {
		loadData();
		String todayDate = DateUtils.getNowDateShort().toString();
		OrderInfoBean mInfoBean = new OrderInfoBean();
		String mDay = DateUtils.getDate(todayDate)[2];
		Date curDate = DateUtils.strToDate(todayDate); // 输入日期
		String mWeekDay = DateUtils.getWeek(curDate);
		mInfoBean.date = todayDate;
		mInfoBean.day = mDay;
		mInfoBean.weekDay = mWeekDay;
		mInfoBean.uid = "";
		mInfoBean.isConfirm = "0";
		mInfoBean.isCheck = "1";
		mInfoBean.time = "00:00";
		mInfoBean.compareTime = "0000";
		mList_server.add(mInfoBean);
		// The calendar starts at now and advances one day per pass, so month and year roll over by
		// themselves; month and day are zero-padded to form "yyyy-MM-dd".
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 14; i++) {
			calendar.add(Calendar.DATE, 1);
			String day = (calendar.get(Calendar.DATE)) + "";

			if (day.length() == 1) {
				day = "0" + day;
			}

			String year = (calendar.get(Calendar.YEAR)) + "";
			String month = ((calendar.get(Calendar.MONTH)) + 1)+"";
			if (month.length() == 1) {
				month = "0" + month;
			}

			String dayOfMonth = (calendar.get(Calendar.DATE)) + "";
			if (dayOfMonth.length() == 1) {
				dayOfMonth = "0" + dayOfMonth;
			}

			String mDate = year + "-"  + month + "-" + dayOfMonth;
			OrderInfoBean mInfoBean1 = new OrderInfoBean();
			mDay = DateUtils.getDate(mDate)[2];
			mWeekDay = DateUtils.getWeek(DateUtils.strToDate(mDate));
			mInfoBean1.date = mDate;
			mInfoBean1.day = mDay;
			mInfoBean1.weekDay = mWeekDay;
			mInfoBean1.uid = "";
			mInfoBean1.isConfirm = "0";
			mInfoBean1.isCheck = "1";
			mInfoBean1.time = "00:00";
			mInfoBean1.compareTime = "0000";
			mList_server.add(mInfoBean1);
		}
		String[] todayArray = DateUtils.getSplit(todayDate, "-");

		// Keyed by date, so several orders on one day collapse into one strip entry. Only dates
		// not before today pass: same year and month with a day not smaller, a later month of the
		// same year, or a later year. Near a month's end, a next-month date with day "03" fails
		// the day test but passes the later-month test. Older orders stay in mList_server but get
		// no strip entry.
		HashMap hashmap = new HashMap();
		for (OrderInfoBean bean : mList_server) {
			String[] beanArray = DateUtils.getSplit(bean.date, "-");
			if (Integer.parseInt(beanArray[0]) == Integer.parseInt(todayArray[0])) {
				if (Integer.parseInt(beanArray[1]) == Integer.parseInt(todayArray[1])) {
					if (Integer.parseInt(beanArray[2]) >= Integer.parseInt(todayArray[2])) {
						hashmap.put(bean.date, bean.day + "/"+ bean.weekDay);
					}
				} else if (Integer.parseInt(beanArray[1]) > Integer.parseInt(todayArray[1])) {
					hashmap.put(bean.date, bean.day + "/"+ bean.weekDay);
				}
			} else if (Integer.parseInt(beanArray[0]) > Integer.parseInt(todayArray[0])) {
				hashmap.put(bean.date, bean.day + "/"+ bean.weekDay);
			}
		}

		Iterator iter = hashmap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();

			OrderDateBean mBean = new OrderDateBean();
			String mString = (String) val;
			// The value was stored as "day/weekDay" and is split back here, so neither part may
			// contain "/".
			String[] result = mString.split("/");

			mBean.day = result[0];
			mBean.weekDay = result[1];
			mBean.isSelect = false;
			mBean.date = (String) key;
			mBean.type = "1";
			String[] strArr = DateUtils.getSplit(mBean.date, "-");
            final String lunarFull = ChinaDate2.oneDay(Integer.parseInt(strArr[0]), Integer.parseInt(strArr[1]), Integer.parseInt(strArr[2]));// "闰五月十一日"
            // Only the last two characters of the lunar text are kept as the short label for the
            // strip.
            mBean.lunar = lunarFull.substring(lunarFull.length() - 2, lunarFull.length());
            
			mDateList_server.add(mBean);
		}

		// Dates are zero-padded "yyyy-MM-dd", so string order is calendar order; this undoes the
		// unspecified HashMap iteration order.
		Collections.sort(mDateList_server, new Comparator<OrderDateBean>() {
			public int compare(OrderDateBean arg0, OrderDateBean arg1) {
				return arg0.date.compareTo(arg1.date);
			}
		});
		
		 // With a selected date, only the entry equal to it is marked, and nothing is marked if
		 // that date is not in the strip. An empty currentDate marks the first, earliest entry.
		 if(currentDate.length()>=1){
         	for(int i = 0 ; i < mDateList_server.size() ; ++ i){
         		if(mDateList_server.get(i).date.equals(currentDate)){
         			mDateList_server.get(i).isSelect = true;
         		}
         	}
            	
         }else if(currentDate.length()==0){
         	OrderDateBean b1 = mDateList_server.get(0);
     		b1.isSelect = true;
     	   }

		// Counts unchecked ("0") orders of type "1" per date: the post-increment inside the
		// condition adds one to the matching entry's count, and the empty body does nothing more.
		// isCheck is tested first, so placeholders, whose isCheck is "1" and whose type is not set
		// here, never reach the type check.
		for (int i = 0; i < mList_server.size(); i++) {
			OrderInfoBean tempInfoBean = mList_server.get(i);
			if (tempInfoBean.isCheck.equals("0") && tempInfoBean.type.equals("1")) {
				for (int j = 0; j < mDateList_server.size(); j++) {
					if (tempInfoBean.date.equals(mDateList_server.get(j).date)&& mDateList_server.get(j).count++ >= 0) {
					}
				}
			}
		}
	}

	private void resetCurrentDay() {
		refreshDateMessage();
	}

	/**
	 * Binds both adapters, creating them on first use, then fills mCurrentList for currentDate;
	 * refreshInfo_server2 repeats only the filtering, sorting and notification.
	 */
	private void refreshInfo_server() {
		if (mOrderDateAdapter_server == null) {
			mOrderDateAdapter_server = new OrderDateAdapter(getActivity(),
					mDateList_server);
		}
		listView_date.setAdapter(mOrderDateAdapter_server);

		if (mOrderInfoAdapter_server == null) {
			mOrderInfoAdapter_server = new OrderInfoAdapter(getActivity(),mCurrentList);
		}
		lv_info.setAdapter(mOrderInfoAdapter_server);

		mCurrentList.clear();
		for (int i = 0; i < mList_server.size(); i++) {
			OrderInfoBean mBean2 = mList_server.get(i);
			if (mBean2.date.equals(currentDate)) {
				mCurrentList.add(mBean2);
			}
		}

		// compareTime is the order time as four digits, so comparing arg1 to arg0 sorts
		// descending: "1430" comes before "0915", and a placeholder's "0000" goes last.
		Collections.sort(mCurrentList,new Comparator<OrderInfoBean>(){
			public int compare(OrderInfoBean arg0, OrderInfoBean arg1) {
				return arg1.compareTime.compareTo(arg0.compareTime);
			}
		});
		 
		mOrderInfoAdapter_server.notifyDataSetChanged();
		mOrderDateAdapter_server.notifyDataSetChanged();
	}

    private void refreshInfo_server2() {
		
		mCurrentList.clear();
		for (int i = 0; i < mList_server.size(); i++) {
			OrderInfoBean mBean2 = mList_server.get(i);
			if (mBean2.date.equals(currentDate)) {
				mCurrentList.add(mBean2);
			}
		}

		Collections.sort(mCurrentList,new Comparator<OrderInfoBean>(){
		    public int compare(OrderInfoBean arg0, OrderInfoBean arg1) {
		     	return arg1.compareTime.compareTo(arg0.compareTime);
		    }
	     }); 
		mOrderInfoAdapter_server.notifyDataSetChanged();
		mOrderDateAdapter_server.notifyDataSetChanged();
	}

	/**
	 * Sums count over all dates and reports the total to BottomMessageListener. When the selected
	 * date has no unchecked orders it stops there; otherwise the same total is summed again and
	 * sent a second time.
	 */
	private void refreshDateMessage() {
		boolean isReturn = false;
		int all = 0;
		for (int j = 0; j < mDateList_server.size(); j++) {
			all += mDateList_server.get(j).count;
			if (mDateList_server.get(j).date.equals(currentDate)) {
				if (mDateList_server.get(j).count == 0) {
					isReturn = true;
				}
			}
		}

		BottomMessageListener.notifyAllRefresh(all);

		if (isReturn) {
			return;
		} else {
			int all3 = 0;
			for (int j = 0; j < mDateList_server.size(); j++) {
				all3 += mDateList_server.get(j).count;
			}

			BottomMessageListener.notifyAllRefresh(all3);
		}
	}



	/**
	 * Contacts are read once and reused for every phone lookup. The database list is walked from
	 * last to first, so mList_server holds it reversed, ahead of the placeholders.
	 */
	private void loadData() {
		String uid = Constant.getUser().uid;
		contactBeans = myAppUtils.getAllContacts();
		List<OrderInfoBean> dbList = mDatabaseHelper.getAllOrder(uid,"1");
		if (dbList != null) {
			for (int i = dbList.size() - 1; i >= 0; i--) {
				OrderInfoBean mBean = dbList.get(i);
				String mDay = DateUtils.getDate(mBean.date)[2];
				Date curDate = DateUtils.strToDate(mBean.date); // 输入日期
				String mWeekDay = DateUtils.getWeek(curDate);
				mBean.day = mDay;
				mBean.weekDay = mWeekDay;

				// isSaveContact is 1 when the phone matches a stored contact and 0 otherwise; a
				// contact head image, when found, replaces the order's url.
				SystemContactBean result = myAppUtils.isExistContactByPhone(mBean.phone,contactBeans);
				if (result == null) {
					mBean.isSaveContact = 0;
				} else {
					mBean.isSaveContact = 1;
				}
				String headUrl = myAppUtils.isExistContactHead(mBean.phone,contactBeans);
				if (!TextUtils.isEmpty(headUrl)) {
					mBean.url = headUrl;
				}
				// "HH:mm" becomes "HHmm", e.g. "09:30" gives "0930"; an empty time falls back to
				// "0000", so compareTime is set on every loaded order before sorting.
				String compareStr = "0000";
				if (!TextUtils.isEmpty(mBean.time)) {
					compareStr = mBean.time.replace(":", "");
				}
				mBean.compareTime = compareStr;
				mList_server.add(mBean);
			}
		}
	}

	/**
	 * Runs on the looper of the thread that created it in initData; every message goes to
	 * refreshMessage, which acts only on Constant.REFRESH_SERVER.
	 */
	public final class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			refreshMessage(msg);
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The id is stored right after the request is queued; the reply is handled asynchronously, so
	 * confirmSuccess reads the field already set.
	 */
	@Override
	public void notifyConfirm(String orderid) {
		sendOrderConfirm(orderid);
		confirmtOrderid = orderid;
	}
	
	/**
	 * Posts uid and order id; the dialog opened in onStart stays up until onSuccess or onFailure
	 * dismisses it.
	 */
	private void sendOrderConfirm(final String orderid) {
		String uid = Constant.getUser().uid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("oid", orderid);
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://orders.example/control/ConfirmOrder.php",params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ProgressDialog.show(getActivity(), null, "正在确认订单，请稍后……");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收确认:" + responseInfo.result);
				confirmSuccess(responseInfo.result,orderid);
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
	 * Results "1" and "2" both mark the order confirmed and checked in the database and rebuild
	 * the lists; "1" is reported as confirmed by someone else, "2" as a successful confirmation.
	 * "0" only shows a failure toast and any other value does nothing. Each update has its own
	 * try, so a failed first update still runs the second.
	 */
	private void confirmSuccess(String result,String orderid) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("0")) {
			showToast("确认失败", 0);
		} else if (mBean.result.equals("1")) {
			try {
				mDatabaseHelper.updateOrderWithConfirm(confirmtOrderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			try {
				mDatabaseHelper.updateOrderWithCheck(confirmtOrderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			showToast("已经有人确认成功", 0);
			mList_server.clear();
			mDateList_server.clear();
			onConfirmInitData();
		} else if (mBean.result.equals("2")) {// 确认成功
			try {
				mDatabaseHelper.updateOrderWithConfirm(confirmtOrderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			try {
				mDatabaseHelper.updateOrderWithCheck(confirmtOrderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
			showToast("确认成功", 0);
			mList_server.clear();
			mDateList_server.clear();
			onConfirmInitData();
		}
	}
	
	/**
	 * Sends the ids of every stored order as JSON (uid plus orderid_list) in the "desc" field and
	 * hands the reply to compareSuccess. refreshFinish gets 0 on success and 1 on network failure
	 * or when the database returns null.
	 */
	private void sendOrderCompare() {
		String uid = Constant.getUser().uid;
		List<OrderInfoBean> dbList = mDatabaseHelper.getAllOrder(uid,"1");
		if (dbList != null) {
			List<OrderListBean> orderid_list = new ArrayList<OrderListBean>();
			for (int i = 0; i < dbList.size(); i++) {
				OrderInfoBean mBean = dbList.get(i);
				OrderListBean orderListBean = new OrderListBean();
				orderListBean.orderid = mBean.orderid;
				orderid_list.add(orderListBean);
			}
			OrderListAllBean all = new OrderListAllBean();
			all.orderid_list = orderid_list;
			all.uid = uid;
			String compareList = mGson.toJson(all);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("desc", compareList);
			HttpUtils.sHttpCache.clear();
			mHttpUtils.send(HttpRequest.HttpMethod.POST,"https://orders.example/control/OrderColl.php", params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					AbLogUtils.i(TAG, "接收请求消息:" + responseInfo.result);
					compareSuccess(responseInfo.result);
					pullToRefreshLayout.refreshFinish(0);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.v(TAG, " error " + error + "msg " + msg);
					pullToRefreshLayout.refreshFinish(1);
				}
			});
		} else {
			pullToRefreshLayout.refreshFinish(1);
		}
	}
	
	private void compareSuccess(String result) {
		SimpleResultBean resultBean = Utils.toResultBean(result);
		if (resultBean == null || resultBean.result == null) {
			showToast("数据异常", 0);
		} else if (resultBean.result.equals("0")) {// 没有新的订单信息
		} else if (resultBean.result.equals("1")) {// 更新订单信息
			// Each returned order is stamped with the current uid, type "1", and unconfirmed,
			// unchecked state. Orders whose id is already found locally are skipped; for new ones
			// the goods rows in mycar are saved first with the order id copied in, then the order
			// itself.
			OrderInfoBean bean = null;
			List<OrderInfoBean> orderid_list = resultBean.orderid_list;
			if (orderid_list != null) {
				if (orderid_list.size() > 0) {

					for (int i = 0; i < orderid_list.size(); i++) {
						OrderInfoBean mBean = orderid_list.get(i);
						mBean.uid = Constant.getUser().uid;
						mBean.isCheck = "0";
						mBean.type = "1";
						mBean.isConfirm = "0";
						mBean.isCheck = "0";
						List<OrderInfoGoodsBean> mycar = new ArrayList<OrderInfoGoodsBean>();
						mycar = mBean.mycar != null ? mBean.mycar : mycar;
						try {
							bean = MyApplication.getInstance().databaseHelper.findOrderByOrderid(mBean.orderid);
						} catch (DbException e1) {
							e1.printStackTrace();
						}

						if (bean == null) {
							for (OrderInfoGoodsBean car : mycar) {
								car.orderid = mBean.orderid;
								try {
									MyApplication.getInstance().databaseHelper.addOrder(car);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							try {
								MyApplication.getInstance().databaseHelper.addOrder(mBean);
							} catch (DbException e) {
								e.printStackTrace();
								Toast.makeText(MyApplication.getInstance().getApplicationContext(), ""+ e.getMessage(), 0).show();
							}
						} else {
							AbLogUtils.i("com.raldaro.helper", "该订单已经存在数据库");
						}
					}
				}
			}
			// Posting to the application handler rather than rebuilding here routes the refresh
			// through refreshMessage, which resets alarms and clears the lists first. Result "0"
			// skips this post.
			RefreshHandler handler = MyApplication.getRefreshHandler();
			Message message = new Message();
			message.what = Constant.REFRESH_SERVER;
			handler.sendMessage(message);
		}
	}
	


    /**
     * 消息提醒--声音 
     */
	private void startAlarm() {
		// Without a default notification sound there is nothing to play.
		mMediaPlayer = getSystemDefultRingtoneUri() == null ? null : MediaPlayer.create(getActivity(), getSystemDefultRingtoneUri());
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.setLooping(false);
		// Exceptions from prepare are only printed, and start is still called afterwards;
		// setLooping(false) makes the sound play once.
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();
	}
	
	/**
	 * Returns the default notification sound, which may be null; startAlarm calls this twice, once
	 * to test and once to create the player.
	 */
	private Uri getSystemDefultRingtoneUri() {
		return RingtoneManager.getActualDefaultRingtoneUri(getActivity(),RingtoneManager.TYPE_NOTIFICATION);
	}
	
	
	/**
	 * Hands the day to OrderFragment through the handler stored in MyApplication, tagged
	 * Constant.REFRESH_ORDER_MONTH; that handler must be registered before this runs.
	 */
	private void updateOrderMonth(String currentDay){
		
		AbLogUtils.i(TAG, "updateOrderMonth");
		OrderFragment.OrderRefreshMonthHandler handler = MyApplication.getOrderRefreshMonthHandler();
		Message message = new Message();
		Bundle bundle = new Bundle();

		bundle.putString("date", currentDay);
		message.setData(bundle);
		message.what = Constant.REFRESH_ORDER_MONTH;
		handler.sendMessage(message);
	}
	
	/**
	 * Builds the header: the Gregorian date, "周" plus the strip's weekday for that date, then the
	 * lunar year, month name and day. If currentDate has no strip entry the weekday part is just
	 * "周".
	 */
	private void setDate(String currentDate){
		// Index 0 is empty so lunar month numbers 1 to 12 pick their names directly.
		String monthArray[] = { "", "一月", "二月", "三月", "四月", "五月", "六月","七月", "八月", "九月", "十月", "十一月", "十二月" };
		String date = "";
		String week = "";
		String[] strArr = DateUtils.getSplit(currentDate, "-");
		for(int i = 0;i<mDateList_server.size();i++){
			if(mDateList_server.get(i).date.equals(currentDate)){
				week = "" + mDateList_server.get(i).weekDay;
			}
		}
		date = strArr[0] + "年" + strArr[1] + "月" + strArr[2]+"日";
		week = "周" + week;
		
        String[] oldResult = Lauar.getLunar2(strArr[0], strArr[1], strArr[2]);
        // oldResult[0] is used as the lunar year text and oldResult[1] must parse to an integer
        // from 1 to 12 to index monthArray.
        int month = Integer.parseInt(oldResult[1]);
        final String result = ChinaDate2.oneDay(Integer.parseInt(strArr[0]), Integer.parseInt(strArr[1]), Integer.parseInt(strArr[2]));// "闰五月十一日"
        final String myLunar = result.substring(result.length() - 2, result.length());
        
		String lunar = oldResult[0] + "年"+ monthArray[month] +myLunar;
		tv_date.setText(date + "   "+ week+ "   "  + lunar);
	}
	
	/**
	 * Unlike confirm, no id is kept in a field; the callback captures orderid directly.
	 */
	@Override
	public void notifyDelete(String orderid) {
		sendOrderDelete(orderid);
	}
	
	private void sendOrderDelete(final String orderid) {
		String uid = Constant.getUser().uid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("oid", orderid);
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://orders.example/control/deleteOrder.php",params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ProgressDialog.show(getActivity(), null, "正在删除订单，请稍后……");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:" + responseInfo.result);
				deleteSuccess(responseInfo.result,orderid);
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
	 * Only result "1" deletes locally; the lists are rebuilt even when that delete throws, which
	 * shows the failure toast instead. "0" only shows a toast and other values do nothing.
	 */
	private void deleteSuccess(String result,String orderid) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("0")) {
			showToast("删除失败", 0);
		} else if (mBean.result.equals("1")) {
			try {
				mDatabaseHelper.deleteOrderByOrderid(getActivity(),orderid);
				showToast("删除成功", 0);
			} catch (DbException e) {
				showToast("删除失败", 0);
				e.printStackTrace();
			}
			mList_server.clear();
			mDateList_server.clear();
			onConfirmInitData();
		}  
	}
}
