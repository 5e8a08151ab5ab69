/*
 * Runs the screen where a table booking is created or edited, chosen by the "browerType" intent
 * extra. initData reads that mode and the seat, room and santai option lists, flattens the device
 * contacts for autocomplete, reads the newest call-log row and binds AlarmReserveService. initView
 * fills the form, and in edit mode it copies the values from the passed order. save validates the
 * form and builds mOrderfinal; isSaveContact may offer to store the contact, then posts either a
 * new order or an update, and the result handlers write the local database, notify
 * OrderLocalRefreshListener, reset alarms through the bound service and finish. notifyRefresh
 * re-queries the option lists for a chosen time, and restores a snapshot of the old lists if that
 * query fails; the shared choose field decides which one of the three location fields is sent.
 */
package com.raldaro.helper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.adapter.AutoCompleteAdapter;
import com.raldaro.helper.bean.CallLogBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.AddTableListener;
import com.raldaro.helper.listener.OrderLocalRefreshListener;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.BitmapUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.OrderDatePickerUtil;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Registered with AddTableListener in initListener and removed in onDestroy, so notifyRefresh only
 * reaches this screen between those two calls.
 */
public class AddTableActivity extends BaseActivity implements
		AddTableListener.OnAddTableListener {
	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title, tv_right;
	@ViewInject(R.id.et_cometime)
	private EditText et_cometime;
	@ViewInject(R.id.tv_number_people)
	private TextView tv_number_people;
	@ViewInject(R.id.tv_car_people)
	private TextView tv_car_people;
	@ViewInject(R.id.btn_people_reduce)
	private Button btn_people_reduce;
	@ViewInject(R.id.btn_people_add)
	private Button btn_people_add;
	@ViewInject(R.id.btn_car_reduce)
	private Button btn_car_reduce;
	@ViewInject(R.id.btn_car_add)
	private Button btn_car_add;
	@ViewInject(R.id.img_1)
	private ImageView img_1;
	@ViewInject(R.id.img_2)
	private ImageView img_2;
	@ViewInject(R.id.img_3)
	private ImageView img_3;
	@ViewInject(R.id.img_11)
	private ImageView img_11;
	@ViewInject(R.id.img_22)
	private ImageView img_22;
	@ViewInject(R.id.img_33)
	private ImageView img_33;
	// 备注
	@ViewInject(R.id.et_memo)
	private EditText et_memo;
	@ViewInject(R.id.cb_seat)
	private CheckBox cb_seat;
	@ViewInject(R.id.cb_disperse)
	private CheckBox cb_disperse;
	@ViewInject(R.id.cb_room)
	private CheckBox cb_room;
	@ViewInject(R.id.et_seat)
	private EditText et_seat;
	@ViewInject(R.id.et_disperse)
	private EditText et_disperse;
	@ViewInject(R.id.et_room)
	private EditText et_room;
	@ViewInject(R.id.img_map)
	private PhotoView img_map;
	/**
	 * Option lists for the seat, room and santai pick dialogs. They start from the intent in modes
	 * 2 and 3 and are later replaced by getInfoSuccess; a null array makes onClick show the
	 * "already taken" toast instead of opening the dialog.
	 */
	private String[] seats;
	private String[] rooms;
	private String[] disperses;
	private ProgressDialog progressDialog;
	/**
	 * Bound in initData and unbound in onDestroy; after a successful submit its binder is used to
	 * reset all order alarms.
	 */
	private AlarmReserveConnection alarmReserveConnection;
	/**
	 * Order built by save. isSaveContact, both send methods and both result handlers read it, and
	 * the handlers add orderid to it before it is written to the database.
	 */
	private OrderInfoBean mOrderfinal;
	/**
	 * Only set in mode 3; it seeds the form in initView and supplies the orderid for the update
	 * request.
	 */
	private OrderInfoBean myOrderBean;
	/**
	 * Mode from the intent: 0 shows an error toast, 1 hides the seat map, 2 is a new booking and 3
	 * edits an existing one; a missing extra defaults to 0.
	 */
	private int browerType;
	private AutoCompleteTextView et_name;
	private AutoCompleteTextView et_phone;
	/**
	 * Newest call-log entry. It stays null when the query returns no cursor or no rows, and
	 * showPopupWindow then shows nothing.
	 */
	private CallLogBean callLogBean;

	@Override
	public void initData() {
		browerType = getIntent().getIntExtra("browerType", 0);

		// Mode 0 still falls through to the contact loading and service binding below, so
		// onDestroy always has a bound connection to release.
		if (browerType == 0) {
			// 0是有异常
			showToast("请确认数据是否正确", 0);

		} else if (browerType == 1) {
			// 1不显示座位图
			img_map.setVisibility(View.GONE);
			img_1.setVisibility(View.VISIBLE);
			img_2.setVisibility(View.VISIBLE);
			img_3.setVisibility(View.VISIBLE);
		} else if (browerType == 2 || browerType == 3) {
			// 2是新建订台，另一个是修改订台
			img_11.setVisibility(View.VISIBLE);
			img_22.setVisibility(View.VISIBLE);
			img_33.setVisibility(View.VISIBLE);
			String seat = getIntent().getStringExtra("seat");
			String room = getIntent().getStringExtra("room");
			String disperse = getIntent().getStringExtra("disperse");
			String map = getIntent().getStringExtra("map");
			// Each extra is a comma-separated list, for example "A1,A2,A3" becomes three dialog
			// items; an empty or missing extra leaves the array null.
			if (!TextUtils.isEmpty(seat))
				seats = DateUtils.getSplit(seat, ",");
			if (!TextUtils.isEmpty(room))
				rooms = DateUtils.getSplit(room, ",");
			if (!TextUtils.isEmpty(disperse))
				disperses = DateUtils.getSplit(disperse, ",");
			BitmapUtils.setImageView(map, img_map, mImageLoader);
			if (browerType == 3) {
				myOrderBean = (OrderInfoBean) getIntent().getSerializableExtra(
						"orderInfoBean");
				// In edit mode, users whose level is not "1" to "5" get the plain image set
				// without the map, and initListener leaves the location fields typeable for them
				// instead of routing clicks to the pick dialogs.
				String level = Constant.getUser().level;
				if (level.equals("1") || level.equals("2")
						|| level.equals("3") || level.equals("4")
						|| level.equals("5")) {
				} else {
					img_11.setVisibility(View.GONE);
					img_22.setVisibility(View.GONE);
					img_33.setVisibility(View.GONE);
					img_map.setVisibility(View.GONE);
					img_1.setVisibility(View.VISIBLE);
					img_2.setVisibility(View.VISIBLE);
					img_3.setVisibility(View.VISIBLE);
				}
			}
		}

		//获取联系人
		contactBeans = myAppUtils.getAllContacts();
		SystemContactBean contact = null;
		//将所有联系人中的多个号码以一一对应的形式放入新的联系人集合中
		for (int i = 0; i < contactBeans.size(); i++) {
			contact = contactBeans.get(i);
			String phone = contact.getPhoneNum();
			String name = contact.getDesplayName();
			String[] phones = DateUtils.getSplit(phone, ",");
			
			for(int j = 0; j< phones.length ; j++){
				String phoneNum = phones[j];
				contact = new SystemContactBean();
				contact.setPhoneNum(phoneNum);
				contact.setDesplayName(name);
				new_list.add(contact);
			}
		}
		// 读取最近一条通话记录
	ContentResolver resolver= this.getContentResolver();
		// Sorting by date descending makes the first row the most recent call; the null projection
		// returns every column.
		Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI, null,
				null, null,"date desc");
		if(cursor!=null){
			if(cursor.moveToFirst()){
				callLogBean= new CallLogBean();
			String  number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)); //最近一次通话的号码
			String  type;
			// The platform call type is mapped to the string codes "1" incoming, "2" outgoing and
			// "3" missed, and every other type becomes "4".
			switch (Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE))))
			{
			case CallLog.Calls.INCOMING_TYPE:
					type = "1";//"呼入";
					break;
			case CallLog.Calls.OUTGOING_TYPE:
					type = "2";//"呼出";
					break;
			case CallLog.Calls.MISSED_TYPE:
					type = "3";//"未接";
					break;
			default:
					type = "4";
					break;
					}
			// CallLog DATE holds epoch milliseconds; it is parsed as a long and formatted with the
			// "yyyy-MM-dd HH:mm:ss" pattern before being stored in the bean.
			final SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final Date date = new Date(Long
			.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE))));
			final String time= sfd.format(date);
			String  name  = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
			String  duration  = cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION));
			callLogBean.setName(name);
			callLogBean.setDuration(duration);
			callLogBean.setPhonenum(number);
			callLogBean.setTime(time);
			callLogBean.setType(type);
			}
			// The cursor is closed whether or not it had a row; this sits inside the non-null
			// check because a null cursor has nothing to close.
			cursor.close();
		}
		// 没有通话记录权限时cursor为null,服务照样绑定
		alarmReserveConnection = new AlarmReserveConnection();
		Intent mIntent = new Intent(this, AlarmReserveService.class);
		mIntent.putExtra("uid", Constant.getUser().uid);
		bindService(mIntent, alarmReserveConnection, BIND_AUTO_CREATE); // 绑定服务
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_table);
		// Injection must follow setContentView so the @ViewInject fields resolve; et_phone and
		// et_name are not annotated and are looked up by hand. initData must come before initView
		// (which reads browerType and myOrderBean), initView before initListener (which uses
		// layout_back and tv_right), and showPopupWindow last because it needs callLogBean.
		ViewUtils.inject(this);
		myAppUtils.showOpenPermissionToast(this);
		et_phone = (AutoCompleteTextView) findViewById(R.id.et_phone);
		et_name = (AutoCompleteTextView) findViewById(R.id.et_name);
		initData();
		initView();
		initListener();
		showPopupWindow();
	}
	
	

	/**
	 * 方法描述：初始化View
	 */
	@Override
	public void initView() {
		// The seat option is highlighted by default, so choose starts at 1 unless edit data
		// selects another type.
		swichRoom(1);
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);

		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_title.setText("添加订台");

		Calendar calendar = Calendar.getInstance();
		String hours = calendar.get(Calendar.HOUR_OF_DAY) + "";
		String minutes = calendar.get(Calendar.MINUTE) + "";
		// 年月日
		String year = calendar.get(Calendar.YEAR) + "";
		String month = (calendar.get(Calendar.MONTH) + 1) + "";
		String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
		if (month.length() == 1) {
			month = "0" + month;
		}
		if (day.length() == 1) {
			day = "0" + day;
		}
		if (hours.length() == 1) {
			hours = "0" + hours;
		}
		if (minutes.length() == 1) {
			minutes = "0" + minutes;
		}

		// 姓名以及号码的联系人自动补全
		initName();
		initPhone();

		if (browerType == 3) {
			tv_title.setText("修改订台");
			et_name.setText(myOrderBean.name);
			et_phone.setText(myOrderBean.phone);
			// Date and time are joined with four spaces, the same "yyyy-MM-dd    HH:mm" layout
			// that showTimePicker and save take apart by position (first 10 characters, last 5).
			et_cometime.setText(myOrderBean.date + "    " + myOrderBean.time);
			tv_car_people.setText(myOrderBean.car);
			tv_number_people.setText(myOrderBean.people);
			et_memo.setText(myOrderBean.memo);
			// If several of these fields are filled, the last non-empty one wins, because each
			// swichRoom call overwrites choose: room beats santai, and santai beats seat.
			if (!TextUtils.isEmpty(myOrderBean.seat)) {
				et_seat.setText(myOrderBean.seat);
				swichRoom(1);
			}
			if (!TextUtils.isEmpty(myOrderBean.santai)) {
				et_disperse.setText(myOrderBean.santai);
				swichRoom(2);
			}
			if (!TextUtils.isEmpty(myOrderBean.room)) {
				et_room.setText(myOrderBean.room);
				swichRoom(3);
			}

		}

	}
	//自动补全适配器
	private AutoCompleteAdapter nameAdapter;
	private AutoCompleteAdapter numAdapter;
	//联系人集合
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();
	private List<SystemContactBean> new_list = new ArrayList<SystemContactBean>();

	/**
	 * 初始化名字选择布局
	 */
	private void initName() {
		// Name suggestions come from the unflattened contacts (adapter mode 1) after one typed
		// character. Picking one copies that contact's stored phone string, which is the whole
		// comma-joined value when the contact has several numbers.
		nameAdapter = new AutoCompleteAdapter(this,R.layout.activity_auto_complete_new_style,contactBeans,1);
		et_name.setAdapter(nameAdapter);
		et_name.setThreshold(1);
		et_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//获取选择的适配器项
				SystemContactBean systemContactBean = (SystemContactBean) parent.getItemAtPosition(position);
					et_name.setText(systemContactBean.getDesplayName());
					et_phone.setText(systemContactBean.getPhoneNum());
			}
		});
		
	}
	
	/**
	 * 初始化电话号码选择布局
	 */
	private void initPhone() {
		// Phone suggestions use new_list (adapter mode 2), so each entry carries a single number
		// and its contact name; picking one fills both fields.
		numAdapter = new AutoCompleteAdapter(this,R.layout.activity_auto_complete_new_style,new_list,2);
		et_phone.setAdapter(numAdapter);
		et_phone.setThreshold(1);
		et_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//获取选择的适配器项
				SystemContactBean systemContactBean = (SystemContactBean) parent.getItemAtPosition(position);
					et_phone.setText(systemContactBean.getPhoneNum());
					et_name.setText(systemContactBean.getDesplayName());
			}
		});
		
	}

	/**
	 * 方法描述：初始化监听器
	 */
	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		et_cometime.setOnClickListener(this);
		btn_people_reduce.setOnClickListener(this);
		btn_people_add.setOnClickListener(this);
		btn_car_reduce.setOnClickListener(this);
		btn_car_add.setOnClickListener(this);
		// The checkbox listeners ignore isChecked: any toggle just makes that type current, and
		// save reads choose rather than the checkbox state.
		cb_seat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				swichRoom(1);
			}
		});
		cb_disperse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				swichRoom(2);
			}
		});
		cb_room.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				swichRoom(3);
			}
		});
		// Focusing a location field also makes its type current, which covers typing directly into
		// the field when it is focusable.
		et_seat.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					swichRoom(1);
				}
			}
		});
		et_disperse.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					swichRoom(2);
				}
			}
		});
		et_room.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					swichRoom(3);
				}
			}
		});

		// New bookings (and edits by users of level "1" to "5") make the location fields
		// unfocusable and route clicks to onClick, so values can only come from the pick dialogs.
		// In other cases no click listener is set on these fields, so the et_seat, et_disperse and
		// et_room branches of onClick are not reached.
		if (browerType == 2) {
			et_seat.setFocusable(false);
			et_room.setFocusable(false);
			et_disperse.setFocusable(false);
			et_room.setOnClickListener(this);
			et_seat.setOnClickListener(this);
			et_disperse.setOnClickListener(this);
		}

		if (browerType == 3) {
			String level = Constant.getUser().level;
			if (level.equals("1") || level.equals("2") || level.equals("3")
					|| level.equals("4") || level.equals("5")) {
				et_seat.setFocusable(false);
				et_room.setFocusable(false);
				et_disperse.setFocusable(false);
				et_room.setOnClickListener(this);
				et_seat.setOnClickListener(this);
				et_disperse.setOnClickListener(this);
			}
		}

		// Registers this screen so notifyRefresh can trigger the availability query; onDestroy
		// undoes it.
		AddTableListener.setListener(this); // 为加载添加界面监听

	}

	/**
	 * 方法描述：按钮点击事件回调方法
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// All plain clicks from initListener arrive here, switched by view id; ids without a case
		// are ignored.
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.tv_right:
			save();
			break;
		case R.id.et_cometime:
			showTimePicker();
			break;
		case R.id.btn_people_reduce:
			setPeople(-1);
			break;
		case R.id.btn_people_add:
			setPeople(1);
			break;
		case R.id.btn_car_reduce:
			setCar(-1);
			break;
		case R.id.btn_car_add:
			setCar(1);
			break;
		case R.id.et_seat:
			// A come time is required before picking a location, because the lists come from the
			// availability query that notifyRefresh runs for a selected time.
			if (TextUtils.isEmpty(et_cometime.getText().toString().trim())) {
				showToast("请先选择到店时间", 0);
				break;
			}
			if (seats == null) {
				showToast("卡座已选完", 0);
				break;
			}

			onSeatClick();
			break;
		case R.id.et_disperse:
			if (TextUtils.isEmpty(et_cometime.getText().toString().trim())) {
				showToast("请先选择到店时间", 0);
				break;
			}
			if (disperses == null) {
				showToast("散台已选完", 0);
				break;
			}
			onDisperseClick();
			break;
		case R.id.et_room:
			if (TextUtils.isEmpty(et_cometime.getText().toString().trim())) {
				showToast("请先选择到店时间", 0);
				break;
			}
			if (rooms == null) {
				showToast("房间已选完", 0);
				break;
			}
			onRoomClick();
			break;
		default:
			break;
		}

	}

	/**
	 * 方法描述：卡座弹框
	 */
	private void onSeatClick() {
		// Picking an item writes it into its field, clears the other two location fields and makes
		// that type current. As a result, at most one location is filled after any pick.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("请选择卡座");
		dialogBuilder.setItems(seats, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				et_seat.setText(seats[which]);
				et_room.setText("");
				et_disperse.setText("");
				swichRoom(1);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Same flow as onSeatClick for the santai list, type 2.
	 */
	private void onDisperseClick() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("请选择散台");
		dialogBuilder.setItems(disperses, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				et_disperse.setText(disperses[which]);
				et_room.setText("");
				et_seat.setText("");
				swichRoom(2);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Same flow as onSeatClick for the room list, type 3.
	 */
	private void onRoomClick() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("请选择房间");
		dialogBuilder.setItems(rooms, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				et_room.setText(rooms[which]);
				et_seat.setText("");
				et_disperse.setText("");
				swichRoom(3);
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Parses the shown count and adds the step. A result of 0 is ignored, so pressing minus at 1
	 * leaves 1. The text must be an integer, or parseInt throws.
	 */
	private void setPeople(int type) {
		String num_people = tv_number_people.getText().toString().trim();
		int people = Integer.parseInt(num_people);
		int num = people + type;

		if (num == 0) {
		} else {
			tv_number_people.setText(num + "");
		}
	}

	/**
	 * Same as setPeople, but the floor is 0: a result of -1 is ignored, so minus at 0 leaves 0.
	 */
	private void setCar(int type) {
		String num_car = tv_car_people.getText().toString().trim();
		int car = Integer.parseInt(num_car);
		int num = car + type;

		if (num == -1) {
		} else {
			tv_car_people.setText(num + "");
		}
	}

	/**
	 * Seeds the picker from the current come-time text, or from the current moment when the field
	 * is empty. Both use the "yyyy-MM-dd    HH:mm" shape that the substring calls below rely on.
	 */
	private void showTimePicker() {
		// 未选择时以当前时间为到店时间
		Calendar calendar = Calendar.getInstance();
		String hours = calendar.get(Calendar.HOUR_OF_DAY) + "";
		String minutes = calendar.get(Calendar.MINUTE) + "";
		// 年月日
		String year = calendar.get(Calendar.YEAR) + "";
		String month = (calendar.get(Calendar.MONTH) + 1) + "";
		String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
		if (month.length() == 1) {
			month = "0" + month;
		}
		if (day.length() == 1) {
			day = "0" + day;
		}
		if (hours.length() == 1) {
			hours = "0" + hours;
		}
		if (minutes.length() == 1) {
			minutes = "0" + minutes;
		}

		String nowTime = year + "-" + month + "-" + day + "    " + hours + ":"
				+ minutes;

		String comeTime = "";
		if (TextUtils.isEmpty(et_cometime.getText().toString().trim())) {
			comeTime = year + "-" + month + "-" + day + "    " + hours + ":"
					+ minutes;
		} else {
			comeTime = et_cometime.getText().toString().trim();
		}

		// The first 10 characters are the date and the last 5 are "HH:mm". For example, a time
		// part of "21:05" splits into "21" and "05", while the date splits on "-" so that dates[2]
		// is the day. Only the day, hour and minute are passed to the picker.
		String cometime_date = comeTime.substring(0, 10);
		String cometime_time = comeTime.substring(comeTime.length() - 5,
				comeTime.length());

		String[] dates = DateUtils.getSplit(cometime_date, "-");
		String[] times = DateUtils.getSplit(cometime_time, ":");
		OrderDatePickerUtil mTimePickerUtil = new OrderDatePickerUtil(this,
				et_cometime, dates[2], times[0], times[1]);
		mTimePickerUtil.showDialog();

	}

	/**
	 * 当前选择的位置类型：1 卡座 2 散台 3 房间
	 */
	private int choose = 1;

	/**
	 * Sets choose and gives the matching checkbox the _sel background while the other two get the
	 * plain one; values other than 1, 2 or 3 change nothing. The checked state itself is not
	 * touched here.
	 */
	private void swichRoom(int type) {
		switch (type) {
		case 1:
			choose = 1;
			cb_seat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2_sel));
			cb_disperse.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2));
			cb_room.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2));
			break;
		case 2:
			choose = 2;
			cb_seat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2));
			cb_disperse.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2_sel));
			cb_room.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2));
			break;
		case 3:
			choose = 3;
			cb_seat.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2));
			cb_disperse.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2));
			cb_room.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rd_order_xuanze2_sel));
			break;

		default:
			break;
		}
	}

	/**
	 * 方法描述：保存
	 */
	private void save() {

		// Validation runs in order (come time, opening hours for levels "1" to "5", time against
		// now, name, phone, then the location for the current choose), and the first failure shows
		// a toast and stops.
		String comeTime = et_cometime.getText().toString().trim();
		if (TextUtils.isEmpty(comeTime)) {
			showToast("请选择到店时间", 0);
		} else {
			String cometime_date = comeTime.substring(0, 10);
			String cometime_time = comeTime.substring(comeTime.length() - 5,
					comeTime.length());
			// 判断是否在营业时间
			String level = Constant.getUser().level;
			if (level.equals("1") || level.equals("2") || level.equals("3")
					|| level.equals("4") || level.equals("5")) {
				String[] comeTimes = DateUtils
						.getSplit(cometime_time, ":");
				// Accepts hours 17 to 24 and 0 to 7. For example, "21:30" gives hour 21 and
				// passes, while "12:00" gives hour 12 and stops with the toast.
				if ((Integer.parseInt(comeTimes[0]) >= 17 && Integer
						.parseInt(comeTimes[0]) <= 24)
						|| (Integer.parseInt(comeTimes[0]) >= 0 && Integer
								.parseInt(comeTimes[0]) <= 7)) {
				} else {
					showToast("我们的营业时间是19:00-08:00", 2);
					return;
				}
			}
			// The date and time are joined with a single space for the check; a false result
			// aborts with the toast.
			if (!DateUtils.compareToday(cometime_date + " " + cometime_time)) {
				showToast("请选择大于当前时间", 0);
				return;
			}

			String uid = "";
			if (Constant.getUser() != null)
				uid = Constant.getUser().uid;
			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				showToast("请输入姓名", 0);
				return;
			}

			String phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("请输入电话号码", 0);
				return;
			}
			String num_people = tv_number_people.getText().toString().trim();
			String num_car = tv_car_people.getText().toString().trim();
			String memo = et_memo.getText().toString().trim();
			OrderInfoBean mOrder = new OrderInfoBean();
			mOrder.uid = uid;
			mOrder.name = name;
			mOrder.phone = phone;

			Boolean issaveSeat = cb_seat.isChecked();
			Boolean issaveRoom = cb_room.isChecked();
			String et_seat_txt = "";
			String et_room_txt = "";
			String et_disperse_txt = "";
			// Only the field matching choose is read and required; the other two stay "". For
			// example, choose 2 with santai "B3" yields seat "", room "" and santai "B3".
			if (choose == 1) {
				et_seat_txt = et_seat.getText().toString().trim();
				if (TextUtils.isEmpty(et_seat_txt)) {
					showToast("请输入您的卡台位置", 0);
					return;
				}

			} else if (choose == 2) {
				et_disperse_txt = et_disperse.getText().toString().trim();
				if (TextUtils.isEmpty(et_disperse_txt)) {
					showToast("请输入您的卡台位置", 0);
					return;
				}
			} else if (choose == 3) {
				et_room_txt = et_room.getText().toString().trim();
				if (TextUtils.isEmpty(et_room_txt)) {
					showToast("请输入您的卡台位置", 0);
					return;
				}
			}
			mOrder.seat = et_seat_txt;
			mOrder.room = et_room_txt;
			mOrder.santai = et_disperse_txt;
			mOrder.people = num_people;
			mOrder.car = num_car;
			mOrder.date = cometime_date;
			mOrder.time = cometime_time;
			mOrder.memo = memo;
			// Every order built here gets type "2".
			mOrder.type = "2";
			// The bean returned by mySave, not mOrder itself, becomes mOrderfinal, which every
			// later step uses.
			mOrderfinal = mOrder.mySave(mOrder);
			mOrderfinal.myToString();
			
			//判断该联系人是否已存在并进行相应操作
			isSaveContact();
		}
	}
	
	/**
	 * 判断该号码是否存在,
	 * 存在或没有通讯录权限的话直接提交该预约，
	 * 不存在且有通讯录权限的话就弹出一个是否要将该号码保存的对话框
	 */
	private void isSaveContact(){
		// Submits straight away when isExistContact returns a match or getPermisionType is not 1.
		// Only with permission type 1 and no match does it ask first, and both dialog buttons then
		// go on to submit.
		SystemContactBean result = myAppUtils.isExistContact(mOrderfinal.phone,mOrderfinal.name,contactBeans);
		if(result != null || myAppUtils.getPermisionType() != 1) {
			if (browerType == 3) {
				// Edit mode copies orderid from the passed order, because the bean built in save
				// has none.
				mOrderfinal.orderid = myOrderBean.orderid;
				sendSaveOrder(mOrderfinal);
			} else {
				sendAddOrder(mOrderfinal);
			}
		} else {
			if(myAppUtils.getPermisionType() == 1){
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("保存联系人到电话簿?")
						.setPositiveButton("保存",
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SystemContactBean systemContactBean = new SystemContactBean();
										systemContactBean.setDesplayName(mOrderfinal.name);
										// The user uid is parsed as an int here, so it must be
										// numeric text.
										systemContactBean.setUserid(Integer.parseInt(Constant.getUser().uid));
										systemContactBean.setPhoneNum(mOrderfinal.phone);
										String headUrl = TextUtils.isEmpty(mOrderfinal.url) ? "" : mOrderfinal.url;
										systemContactBean.setPicPhoto(headUrl);
										// A returned contact id of 6000L is shown as failure and
										// any other value as success; either way the contacts are
										// refreshed and the order is submitted.
										if (myAppUtils.toSaveContactForSystem(systemContactBean).getContactId() == 6000L) {
											showToast("添加联系人失败，请检测是否开启了通讯录权限", 0);
										} else {
											showToast("成功保存联系人", 0);
										}
										myAppUtils.toRefreshAllContacts();
										if (browerType == 3) {
											mOrderfinal.orderid = myOrderBean.orderid;
											sendSaveOrder(mOrderfinal);
										} else {
											sendAddOrder(mOrderfinal);
										}
									}
								})
						.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (browerType == 3) {
									mOrderfinal.orderid = myOrderBean.orderid;
									sendSaveOrder(mOrderfinal);
								} else {
									sendAddOrder(mOrderfinal);
								}
							}
						}).show();
			}
		}
	}
	
	

	/**
	 * 方法描述：保存
	 * 
	 * @param mOrderfinal
	 */
	private void sendSaveOrder(OrderInfoBean mOrderfinal) {
		// The update body carries uid, orderid, counts, date, time, memo and location, but not
		// name or phone.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", mOrderfinal.uid);
		params.addBodyParameter("orderid", mOrderfinal.orderid);
		params.addBodyParameter("people", mOrderfinal.people);
		params.addBodyParameter("car", mOrderfinal.car);
		params.addBodyParameter("date", mOrderfinal.date);
		params.addBodyParameter("time", mOrderfinal.time);
		params.addBodyParameter("memo", mOrderfinal.memo);

		String seat = "";
		String santai = "";
		String room = "";
		// Same choose rule as in save: only the current type's value is sent and the other two go
		// as empty strings.
		if (choose == 1) {
			seat = mOrderfinal.seat;
			santai = "";
			room = "";
		} else if (choose == 2) {
			seat = "";
			santai = mOrderfinal.santai;
			room = "";
		} else if (choose == 3) {
			seat = "";
			santai = "";
			room = mOrderfinal.room;
		}
		params.addBodyParameter("seat", seat);
		params.addBodyParameter("room", room);
		params.addBodyParameter("santai", santai);

		// Collects the order fields into one log message.
		StringBuffer mStringBuffer = new StringBuffer();
		mStringBuffer.append("bean.uid:" + mOrderfinal.uid).append("\n");
		mStringBuffer.append("bean.orderid:" + mOrderfinal.orderid).append(
				"\n");
		mStringBuffer.append("bean.people:" + mOrderfinal.people).append("\n");
		mStringBuffer.append("bean.car:" + mOrderfinal.car).append("\n");
		mStringBuffer.append("bean.date:" + mOrderfinal.date).append("\n");
		mStringBuffer.append("bean.time:" + mOrderfinal.time).append("\n");
		mStringBuffer.append("bean.memo:" + mOrderfinal.memo).append("\n");

		mStringBuffer.append("bean.seat:" + mOrderfinal.seat).append("\n");
		mStringBuffer.append("bean.room:" + mOrderfinal.room).append("\n");
		mStringBuffer.append("bean.santai:" + mOrderfinal.santai).append("\n");

		AbLogUtils.i(TAG,mStringBuffer.toString());

		// Empties xUtils' shared static HTTP cache before posting.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://orders.example/control/UpdateOrder.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// progressDialog is a field shared by all three requests; it is shown on
						// start and dismissed after both success and failure.
						progressDialog = ProgressDialog.show(
								AddTableActivity.this, null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG,
								"接收请求消息:" + "订单:" + responseInfo.result);
						saveSuccess(responseInfo.result);

						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AbLogUtils.i(TAG,
								" error  " + error + "msg    "
										+ msg);
						showToast("网络请求异常", 0);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Result "1" updates the local row (a DbException only toasts, and the flow goes on), notifies
	 * list refresh, returns the edited order with result code 20, resets alarms and finishes. "0"
	 * and "2" toast, a missing bean or result shows the data-error toast, and any other code does
	 * nothing.
	 */
	private void saveSuccess(String result) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("0")) {
			showToast("提交失败", 0);
		} else if (mBean.result.equals("1")) {

			// 数据库交互,更新该订台
			try {
				mDatabaseHelper.updateOrder(mOrderfinal);
			} catch (DbException e) {
				e.printStackTrace();
				showToast("保存失败");
			}

			OrderLocalRefreshListener.notifyRefresh();

			Intent mIntent = new Intent();
			mIntent.putExtra("orderInfoBean", mOrderfinal);
			setResult(20, mIntent);
			AbLogUtils.i(TAG,
					"更新成功");
			mOrderfinal.myToString();
			// Uses the binder from the connection bound in initData.
			alarmReserveConnection.getAlarmBinder().resetAllOrderAlarm();
			finish();
		} else if (mBean.result.equals("2")) { // 被别人选过
			showToast("此订台已经被别人选过", 0);
		}
	}

	/**
	 * Unlike the update, this body sends name and phone and no orderid.
	 */
	private void sendAddOrder(OrderInfoBean mOrder) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", mOrder.uid);
		params.addBodyParameter("name", mOrder.name);
		params.addBodyParameter("phone", mOrder.phone);
		params.addBodyParameter("people", mOrder.people);
		params.addBodyParameter("car", mOrder.car);
		params.addBodyParameter("date", mOrder.date);
		params.addBodyParameter("time", mOrder.time);
		params.addBodyParameter("memo", mOrder.memo);

		String seat = "";
		String santai = "";
		String room = "";
		if (choose == 1) {
			seat = mOrder.seat;
			santai = "";
			room = "";
		} else if (choose == 2) {
			seat = "";
			santai = mOrder.santai;
			room = "";
		} else if (choose == 3) {
			seat = "";
			santai = "";
			room = mOrder.room;
		}
		params.addBodyParameter("seat", seat);
		params.addBodyParameter("room", room);
		params.addBodyParameter("santai", santai);

		HttpUtils.sHttpCache.clear();
		// 提交到服务器
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://orders.example/control/NewOrder.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(
								AddTableActivity.this, null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG,
								"接收请求消息:" + "订单:" + responseInfo.result);
						addSuccess(responseInfo.result);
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
	 * On "1" the server's orderid is stored in mOrderfinal before the local insert, so the saved
	 * row carries it. This path finishes without calling setResult.
	 */
	private void addSuccess(String result) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("0")) {
			showToast("提交失败", 0);
		} else if (mBean.result.equals("1")) {
			// 数据库交互,添加订台
			mOrderfinal.orderid = mBean.orderid;

			try {
				mDatabaseHelper.addOrder(mOrderfinal);
			} catch (DbException e) {
				e.printStackTrace();
				showToast("保存失败", 0);
			}

			OrderLocalRefreshListener.notifyRefresh();
			alarmReserveConnection.getAlarmBinder().resetAllOrderAlarm();
			finish();
		} else if (mBean.result.equals("2")) { // 被别人选过
			showToast("此订台已经被别人选过", 0);
		}
	}

	/**
	 * 方法描述：返回按钮
	 */
	private void backButtonClick() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Undoes the bind in initData and the listener registration in initListener.
		unbindService(alarmReserveConnection);
		AddTableListener.removeListener(this); // 解除监听
		super.onDestroy();
	}

	/**
	 * 方法描述：查询更新台次
	 */
	private void updateTable(String mySelect) {

		// Posts uid and the selected time as endTime. getInfoSuccess handles the reply, and a
		// network failure restores the time text and the lists from the snapshot taken in
		// notifyRefresh.
		String uid = Constant.getUser().uid;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("endTime", mySelect);

		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://orders.example/control/GetInfor.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(
								AddTableActivity.this, null,
								"正在查询订台信息，请稍后……");

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG,
								"接收请求消息:" + "查询座位:" + responseInfo.result);
						getInfoSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    "
										+ msg);
						showToast("网络请求异常", 0);
						et_cometime.setText(beforeCometime);
						seats = beforeSeats;
						rooms = beforeRooms;
						disperses = beforeDisperses;
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * On "1" the map image and the lists are replaced. An empty room or santai string sets that
	 * array to null, so its dialog reports none left, but an empty seat string keeps the previous
	 * seats array. Any other outcome restores the snapshot and the earlier come time.
	 */
	private void getInfoSuccess(String result) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
			et_cometime.setText(beforeCometime);
			seats = beforeSeats;
			rooms = beforeRooms;
			disperses = beforeDisperses;

		} else if (mBean.result.equals("1")) {
			String imageurl = mBean.imageurl;
			String seat = mBean.seat;
			String room = mBean.room;
			String santai = mBean.santai;
			BitmapUtils.setImageView(imageurl, img_map, mImageLoader);

			if (!TextUtils.isEmpty(seat))
				seats = DateUtils.getSplit(seat, ",");
			if (!TextUtils.isEmpty(room))
				rooms = DateUtils.getSplit(room, ",");
			else rooms = null;
			if (!TextUtils.isEmpty(santai))
				disperses = DateUtils.getSplit(santai, ",");
			else disperses = null;

		} else {
			showToast("获取失败", 0);
			seats = beforeSeats;
			rooms = beforeRooms;
			disperses = beforeDisperses;
			et_cometime.setText(beforeCometime);
		}
	}

	/**
	 * Snapshot taken by notifyRefresh so a failed availability query can put back the previous
	 * time text and lists.
	 */
	private String beforeCometime;
	private String[] beforeSeats;
	private String[] beforeRooms;
	private String[] beforeDisperses;

	@Override
	public void notifyRefresh(String mySelect) {
		// Records the current come-time text and the three lists before querying, and clears any
		// picked location so no value picked from the old lists stays in the form.
		beforeCometime = et_cometime.getText().toString().trim();
		et_seat.setText("");
		et_room.setText("");
		et_disperse.setText("");
		
		beforeSeats = seats;
		beforeRooms = rooms;
		beforeDisperses = disperses;
		AbLogUtils.i(TAG, "查询时间:" + mySelect);
		updateTable(mySelect);
	}

	/**
	 * 初始化popupWindow
	 */
	private void showPopupWindow() {
		// Offers the newest call-log number in a popup under the phone field. Clicking fills the
		// phone field and looks for a contact whose whole stored phone string equals that number;
		// the last match wins. For example, "222" matches an entry "222" but not "111,222", and
		// with no match the name field is cleared.
		if(callLogBean!=null){
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_phone, null);
		// 设置按钮的点击事件
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		Button btn = (Button) contentView.findViewById(R.id.btn_pop_phone);
		btn.setText("最后通话号码："+callLogBean.getPhonenum());
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String number = callLogBean.getPhonenum();
				String name = "";
				if(TextUtils.isEmpty(number)){
					et_phone.setText("");
				} else {
					et_phone.setText(callLogBean.getPhonenum() + "");
				}
				for (int i = 0 ; i<contactBeans.size();i++){
					if(!TextUtils.isEmpty(contactBeans.get(i).getPhoneNum()) && contactBeans.get(i).getPhoneNum().equals(number)){
						name = contactBeans.get(i).getDesplayName();
					}
				}
				if(TextUtils.isEmpty(name)){
					et_name.setText("");
				} else {
					et_name.setText(name + "");
				}
				
				popupWindow.dismiss();
			}
		});

		// A background drawable is needed for the outside-touch dismissal set on the next lines to
		// take effect.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置好参数之后再show
		findViewById(R.id.et_phone).post(new Runnable() {
			@Override
			public void run() {
				popupWindow.showAsDropDown(findViewById(R.id.et_phone), 0, 0);
			}
		});
		}
	}
}
