/*
 * Shows a locally stored table reservation taken from the launching intent and lets the user edit
 * the seat or room, party size, parking, arrival date and time, and memo. At creation, onCreate
 * runs initData, then initView, then initListener. Tapping the modify checkbox runs modify, which
 * validates the form and saves a new bean. isSaveContact may then offer to store the contact, and
 * sendModifyOrder posts the change. On a "1" reply, modifySuccess updates the local order, returns
 * it to the caller, resets alarms through the bound service and finishes. The choose field decides
 * whether the seat or the room value is kept.
 */
package com.raldaro.helper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.ContactBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.OrderLocalRefreshListener;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateTimePickDialogUtil;
import com.raldaro.helper.utils.DateUtils;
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

import java.util.Date;
import java.util.List;

public class OrderInfoLocalActivity extends BaseActivity{

	/**
	 * Order received from the intent; its fields fill the form and its orderid is reused for the
	 * update request.
	 */
	private OrderInfoBean orderInfoBean;
	/**
	 * Bean returned by mySave in modify; isSaveContact, the dialog callbacks and modifySuccess all
	 * read it, so modify must set it before they run.
	 */
	private OrderInfoBean mOrderfinal;
	
	private String[]people,car;//人数 车位选择框
	/**
	 * 1 selects seat, 2 selects room; only swichRoom changes it, and modify and sendModifyOrder
	 * read it to blank the unselected field.
	 */
	private int choose=1;//房间 车位选中
	
	/**
	 * Bound in initData; modifySuccess calls its alarm binder and then unbinds it.
	 */
	private AlarmReserveConnection alarmReserveConnection;
	
	private String orderid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info_local);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}
	@ViewInject(R.id.include_head) View include_head;
	private ImageView btn_back;
	private TextView tv_title;
	
	@ViewInject(R.id.img_head) ImageView img_head;
	@ViewInject(R.id.tv_name) TextView tv_name;
	@ViewInject(R.id.tv_phone) TextView tv_phone;
	
	@ViewInject(R.id.cb_seat) CheckBox cb_seat;
	@ViewInject(R.id.et_seat) EditText et_seat;
	@ViewInject(R.id.cb_room) CheckBox cb_room;
	@ViewInject(R.id.et_room) EditText et_room;
	
	
	@ViewInject(R.id.tv_people) TextView tv_people;
	@ViewInject(R.id.tv_car) TextView tv_car;
	@ViewInject(R.id.tv_date) TextView tv_date;
	@ViewInject(R.id.tv_time) TextView tv_time;
	
	@ViewInject(R.id.linear_people) LinearLayout linear_people;
	@ViewInject(R.id.linear_car) LinearLayout linear_car;
	
	@ViewInject(R.id.et_memo) EditText et_memo;
	@ViewInject(R.id.cb_modify) CheckBox cb_modify;
	
	@ViewInject(R.id.linear_call) LinearLayout linear_call;
	@ViewInject(R.id.linear_daodian) LinearLayout linear_daodian;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void initData() {
		// The launching intent must carry a serializable "orderInfoBean" extra, because the next
		// line reads its orderid.
		orderInfoBean=(OrderInfoBean) this.getIntent().getSerializableExtra("orderInfoBean");
		orderid=orderInfoBean.orderid;
		// The choice arrays must be filled before either list dialog can open.
		initChoices();
		
		alarmReserveConnection=new AlarmReserveConnection();
		Intent intent=new Intent(this, AlarmReserveService.class);
		intent.putExtra("uid", Constant.getUser().uid);
		// BIND_AUTO_CREATE creates the service if it is not running; the binding is delivered to
		// the connection asynchronously, after onCreate returns.
		bindService(intent, alarmReserveConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void initView() {
		
		btn_back=(ImageView) include_head.findViewById(R.id.btn_back);
		tv_title=(TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText(orderInfoBean.name+"的订台");
		tv_name.setText(orderInfoBean.name);
		tv_phone.setText(orderInfoBean.phone);
		
		// An empty room means a seat order: room "" with seat "A3" selects seat mode and shows
		// "A3". Otherwise room mode is selected and the seat value is only logged.
		if(TextUtils.isEmpty(orderInfoBean.room)){
			swichRoom(1);
			et_seat.setText(orderInfoBean.seat);
		}else{
			Log.i(TAG, "orderInfoBean.room:"+orderInfoBean.room);
			Log.i(TAG, "orderInfoBean.seat:"+orderInfoBean.seat);
			swichRoom(2);
			et_room.setText(orderInfoBean.room);
		}
		
		tv_people.setText(orderInfoBean.people);
		tv_car.setText(orderInfoBean.car);
		tv_date.setText(orderInfoBean.date);
		tv_time.setText(orderInfoBean.time);
		
		et_memo.setText(orderInfoBean.memo);
	}

	@Override
	public void initListener() {
		// Passing this as the listener routes these clicks to onClick below.
		btn_back.setOnClickListener(this);
		linear_car.setOnClickListener(this);
		linear_people.setOnClickListener(this);
		
		cb_modify.setOnClickListener(this);
		linear_call.setOnClickListener(this);
		// Any change to a checkbox, checked or unchecked, selects that checkbox's mode, so tapping
		// the seat box picks seat mode.
		cb_seat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				swichRoom(1);
			}
		});
		cb_room.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				swichRoom(2);
			}
		});
		
		linear_daodian.setOnClickListener(this);
		
		// Focusing an edit field also selects its mode, so typing a room number makes the room
		// value the one that is saved and sent.
		et_seat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					swichRoom(1);
				}
			}
		});
				
		et_room.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							swichRoom(2);
						}
					}
				});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_people:
			showPeopleListDialog();
			break;
		case R.id.linear_car:
			showCarListDialog();
			break;
		case R.id.linear_daodian:
			showTimePicker();
			break;
		case R.id.btn_back:
			backButtonClick();
			break;
		case R.id.linear_call:
			call();
			break;
		case R.id.cb_modify:
			modify();
			break;

		default:
			break;
		}
	}
	
	void call(){
		Utils.toneUpThePhone(OrderInfoLocalActivity.this, orderInfoBean.phone);
	}
	
	/**
	 * The picker starts from the date and time currently shown and writes the picked values back
	 * into tv_date and tv_time, which modify later reads.
	 */
	void showTimePicker(){
		//日期更换功能··
		String myDate=tv_date.getText().toString().trim();
		String myTime=tv_time.getText().toString().trim();
		
		DateTimePickDialogUtil dateTimePicKDialog=new DateTimePickDialogUtil(OrderInfoLocalActivity.this,myDate,myTime);
		dateTimePicKDialog.dateTimePicKDialog(tv_date, tv_time);
	}
	/**
	 * Sets choose and swaps the backgrounds so the selected box shows the _sel drawable; any value
	 * other than 1 or 2 changes nothing.
	 */
	void swichRoom(int i){
		switch (i) {
		case 1:
			choose=1;
			cb_seat.setBackgroundDrawable(getResources().getDrawable(R.drawable.rd_order_xuanze2_sel));
			cb_room.setBackgroundDrawable(getResources().getDrawable(R.drawable.rd_order_xuanze2));
			break;
		case 2:
			choose=2;
			cb_seat.setBackgroundDrawable(getResources().getDrawable(R.drawable.rd_order_xuanze2));
			cb_room.setBackgroundDrawable(getResources().getDrawable(R.drawable.rd_order_xuanze2_sel));
			break;
		default:
			break;
		}
	}
	/**
	 * Checks run in order: arrival time, then name, then phone. Each failure shows a toast and
	 * returns before anything is saved.
	 */
	void modify(){
		
		//获取日期时间
		String date=tv_date.getText().toString().trim();
		String time=tv_time.getText().toString().trim();
		
		// The date and time texts are joined with one space; a false result from compareToday is
		// treated as an arrival time already past.
		if(!DateUtils.compareToday(date+" "+time)){
			showToast("到店时间已过时", 0);
			return;
		}
		// uid stays empty when no user is set.
		String uid="";
		if(Constant.getUser()!=null){
			uid=Constant.getUser().uid;
		}
		Date date1 = new Date();
		String uuid = date1.getTime()+"";
		AbLogUtils.i(TAG,"uuid:"+uuid);
		
		//获取用户信息
		String name=tv_name.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			showToast("请输入姓名", 0);
			return;
		}
		String phone=tv_phone.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			showToast("请输入电话号码", 0);
			return;
		}
		String people=tv_people.getText().toString().trim();
		String car=tv_car.getText().toString().trim();
	
		String memo=et_memo.getText().toString().trim();
		
		//组建一个bean
		OrderInfoBean mOrder=new OrderInfoBean();
		mOrder.uid=uid;
		mOrder.orderid=orderid;
		mOrder.name=name;
		mOrder.phone=phone;
		Boolean is_seat=cb_seat.isChecked();
		Boolean is_room=cb_room.isChecked();
		
		String seat="";
		String room="";
		// Only the selected mode's field is read. For example, choose 2 with room "8" stores room
		// "8" and seat "".
		if(choose==1){
			seat=et_seat.getText().toString().trim();
		}else if(choose==2){
			room=et_room.getText().toString().trim();
			}
		mOrder.seat=seat;
		mOrder.room=room;
		mOrder.people=people;
		mOrder.car=car;
		mOrder.date=date;
		mOrder.time=time;
		mOrder.memo=memo;
		mOrder.type="2";
		
		//订单存入本地数据库
		AbLogUtils.i(TAG,"最终要存储的订单");
		// Later steps use the bean returned by mySave, not mOrder.
		mOrderfinal=mOrder.mySave(mOrder);
		mOrderfinal.myToString();
		
		//弹框
		isSaveContact();
	}
	
	/**
	 * Looks up the contact by phone and name. If it is found, the order is sent at once. Otherwise
	 * a dialog asks whether to save the contact, and both of its buttons end in sendModifyOrder.
	 */
	void isSaveContact(){//是否保存联系人
		boolean isSave=false;
		SystemContactBean contact=mDatabaseHelper.isExistContact(mOrderfinal.phone,mOrderfinal.name);
		if(contact==null){
			isSave=false;
		}else{
			isSave=true;
		}
		if(isSave){
			//联系人存在，直接同步
			sendModifyOrder(mOrderfinal);
		}else{
			//如果没有保存过，需要提示用户
			new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("保存联系人到电话簿?")
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//往本地数据库保存，
					SystemContactBean cb=new SystemContactBean();
					String uuid=String.valueOf(System.currentTimeMillis());
					cb.setUuid(uuid);
					cb.setDesplayName(mOrderfinal.name);
					// This call requires the current user's uid to be a numeric string.
					cb.setUserid(Integer.parseInt(Constant.getUser().uid));
					cb.setPhoneNum(mOrderfinal.phone);
					cb.setType(1);
					String headUrl;
					if(TextUtils.isEmpty(mOrderfinal.url)){
						// With no url, the name of the default head drawable is stored as the
						// photo.
						headUrl="icon_head_default";
					}else{
						headUrl=mOrderfinal.url;
					}
					cb.setPicPhoto(headUrl);
					int saveReturn=mDatabaseHelper.saveContact(cb);
					// Only a return of 1 counts as success; any other value shows the failure
					// toast, and the order is sent in either case.
					if(saveReturn==1){
						//保存联系人成功
						showToast("成功保存联系人", 0);
					}else{
						//保存联系人失败
						showToast("成功保存联系人失败", 0);
					}
					//同步数据
					sendModifyOrder(mOrderfinal);
				}
			})
			.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//不用保存，直接保存订单
					sendModifyOrder(mOrderfinal);
				}
			}).show();
		}
		
	}
	
	
	/**
	 * Posts the edited fields as form body parameters. Seat and room are chosen again by choose,
	 * so at most one of them is non-empty.
	 */
	private void sendModifyOrder(final OrderInfoBean bean){
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid",bean.uid);
		params.addBodyParameter("orderid",bean.orderid);
		params.addBodyParameter("people", bean.people);
		params.addBodyParameter("car", bean.car);
		params.addBodyParameter("date", bean.date);
		params.addBodyParameter("time", bean.time);
		params.addBodyParameter("memo", bean.memo);
		
		String seat="";
		String room="";
		if(choose==1){
			seat=bean.seat;
			room="";
		}else if(choose==2){
			room=bean.room;
			seat="";
			}
		params.addBodyParameter("seat", seat);
		params.addBodyParameter("room", room);
		
		// Clears the xUtils shared HTTP cache before sending.
		HttpUtils.sHttpCache.clear();//清除缓存
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://orders.example/control/UpdateOrder.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created when the request starts and dismissed in both the success
				// and the failure callback.
				progressDialog=ProgressDialog.show(OrderInfoLocalActivity.this,null, "正在提交，请稍后……");
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				//获取服务器返回的json
				AbLogUtils.i(TAG, "接收请求消息:订单:"+responseInfo.result);
				// The reply is handled before the dialog is dismissed.
				modifySuccess(responseInfo.result);
				progressDialog.dismiss();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  "+error+"msg    "+msg);
				showToast("网络请求异常", 0);
				progressDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Parses the reply. A null bean or null result shows "数据异常", "0" shows "提交失败", "1" runs the
	 * success steps, and any other value does nothing.
	 */
	void modifySuccess(String result){
		SimpleResultBean mBean = Utils.toResultBean(result);
		if(mBean==null||mBean.result==null){
			showToast("数据异常", 0);
		}else if(mBean.result.equals("0")){
			showToast("提交失败", 0);
		}else if(mBean.result.equals("1")){
			try {
				// A DbException only shows a toast; the refresh, result and alarm steps below
				// still run.
				mDatabaseHelper.updateOrder(mOrderfinal);
			} catch (DbException e) {
				e.printStackTrace();
				showToast("保存失败");
				//保存本地失败
			}
			// Tells registered listeners to reload their local order lists.
			OrderLocalRefreshListener.notifyRefresh();
			Intent mIntent=new Intent();
			mIntent.putExtra("orderInfoBean",mOrderfinal);
			// Result code 20 with the saved bean under "orderInfoBean" hands the edited order back
			// to the caller.
			setResult(20,mIntent);
			//通过alarmbinder来完成闹铃的设置
			alarmReserveConnection.getAlarmBinder().resetAllOrderAlarm();
			unbindService(alarmReserveConnection);
			finish();
		}
	}
	
	

	void backButtonClick(){
		this.finish();
	}
	
	/**
	 * The picked entry's text is copied into tv_car, which modify sends as car.
	 */
	private void showCarListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择车位");
		builder.setItems(car, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AbLogUtils.i(TAG, "选择了"+which);
				tv_car.setText(car[which]);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * The picked range text, such as "4~8人", is copied into tv_people, which modify sends as
	 * people.
	 */
	private void showPeopleListDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择人数");
		builder.setItems(people, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AbLogUtils.i(TAG, "选择了"+which);
				tv_people.setText(people[which]);
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	
	void initChoices(){
		people=new String[]{"1~4人","4~8人","8~12人","12~16人","16~24人","大于24人"};
		// The first car entry, "否", means no parking; the others are counts from 1 to 6.
		car=new String[]{"否","1","2","3","4","5","6"};
	}
	
	 /**
	  * A non-empty url loads through the image loader, with memory and disk caching and the
	  * default head shown for an empty uri or a failed load; an empty url sets the default head
	  * directly.
	  */
	 void setHeadImg(String url,ImageView imageView){
		if(!TextUtils.isEmpty(url)){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_head_default)
			.showImageOnFail(R.drawable.icon_head_default)
			.cacheInMemory(true) //加载图片时会在内存中加载缓存
			.cacheOnDisc(true) //加载图片时会在磁盘中加载缓存
			.build();
			mImageLoader.displayImage(url, imageView,options);
		}else{
			imageView.setImageResource(R.drawable.icon_head_default);
		}
		
	}
}
