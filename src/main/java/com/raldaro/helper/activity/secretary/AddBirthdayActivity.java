/*
 * Form for creating a contact with a name, phone numbers, sex, birthday, head picture and picture
 * wall. The birthday is edited in BirthSettingActivity and comes back in onActivityResult.
 * Pictures are picked through GetPhotoFromAlbum and return through Success or Failed, and the wall
 * paths live in the static Bimp.drrs list shared with the grid adapter. Saving writes the contact
 * through MyAppUtils, stores each wall picture as an ImageBean row marked not backed up, refreshes
 * contacts and asks the bound AlarmReserveService to reset birthday alarms. The service is bound
 * in initData and unbound in onDestroy.
 */
package com.raldaro.helper.activity.secretary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.ImgGridAdapter;
import com.raldaro.helper.bean.Bimp;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.GetPhotoFromAlbum;
import com.raldaro.helper.utils.PhotoCallBack;
import com.raldaro.helper.view.LunarSolarConverter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 添加生日联系人：type 1 从通讯录添加，2 从小秘书添加（必须设置生日）
 */
public class AddBirthdayActivity extends BaseActivity implements PhotoCallBack {
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.contactName)
	EditText contactName;
	@ViewInject(R.id.contactPhoto)
	ImageView contactPhoto;
	@ViewInject(R.id.llEdit)
	LinearLayout llEdit;
	@ViewInject(R.id.rd_male)
	RadioButton rd_male;
	@ViewInject(R.id.rd_female)
	RadioButton rd_female;
	@ViewInject(R.id.addbirthday)
	TextView addbirthday;
	@ViewInject(R.id.grid_pic)
	GridView grid_pic;
	ImgGridAdapter adapter;

	RelativeLayout layout_back;
	TextView tv_title;
	TextView tv_right;

	/** 1 通讯录 2 小秘书 */
	int type;
	/**
	 * Starts empty, so showBean shows blank fields on open; fillBean copies the form back into it
	 * on save.
	 */
	SystemContactBean bean;
	/** 0 没有生日 1 公历 2 农历 */
	int datetype;
	/**
	 * Birthday in yyyy-MM-dd form, read as solar or lunar according to datetype.
	 */
	String timebucket;
	Lunar lunar;
	Solar solar;
	String picPhoto;
	AlarmReserveConnection alarmReserveConnection;
	private int crop;
	private int cropType;//1头像 2照片墙
	/**
	 * Request code for BirthSettingActivity, which answers with result code 200 rather than
	 * RESULT_OK.
	 */
	static final int BIRTH_SETTING = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbirthday);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService in initData, where the connection object is created.
		unbindService(alarmReserveConnection);
		super.onDestroy();
	}

	@Override
	public void initData() {
		type = getIntent().getIntExtra("type", 1);
		bean = new SystemContactBean();
		bindAlarmService();
	}

	/**
	 * 绑定提醒服务，保存后重设生日提醒
	 */
	void bindAlarmService() {
		alarmReserveConnection = new AlarmReserveConnection();
		Intent mIntent = new Intent(this, AlarmReserveService.class);
		// The service is given the current user's uid, so a user must be logged in before this
		// screen opens.
		mIntent.putExtra("uid", Constant.getUser().uid);
		bindService(mIntent, alarmReserveConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		tv_title.setText(type == 2 ? "添加生日" : "添加联系人");
		// The adapter shows Bimp.drrs directly; notifyDataSetChanged must follow any change to
		// that list.
		adapter = new ImgGridAdapter(this, Bimp.drrs);
		grid_pic.setAdapter(adapter);
		showBean();
	}

	/**
	 * 把联系人显示到表单
	 */
	void showBean() {
		contactName.setText(bean.getDesplayName());
		llEdit.removeAllViews();
		// With no stored numbers there is still one empty row to type into; stored numbers such as
		// "111,222" give one row each.
		if (TextUtils.isEmpty(bean.getPhoneNum())) {
			addPhoneRow("");
		} else {
			String[] nums = bean.getPhoneNum().split(",");
			for (int i = 0; i < nums.length; i++) {
				addPhoneRow(nums[i]);
			}
		}
		// Sex 2 shows female; every other value, including unset, shows male.
		if (bean.getSex() == 2) {
			rd_female.setChecked(true);
		} else {
			rd_male.setChecked(true);
		}
		datetype = bean.getDatetype();
		timebucket = bean.getTimebucket();
		// Fills both calendars from the stored date so BirthSettingActivity can open on either;
		// datetype 0 leaves lunar and solar untouched.
		if (datetype == 1) {
			solar = DateUtils.toSolar(timebucket);
			lunar = LunarSolarConverter.SolarToLunar(solar);
		} else if (datetype == 2) {
			lunar = DateUtils.toLunar(timebucket);
			solar = LunarSolarConverter.LunarToSolar(lunar);
		}
		showBirthday();
		picPhoto = bean.getPicPhoto();
		initHead(picPhoto);
	}

	/**
	 * 添加一行电话号码，点击“+”再加一行
	 */
	void addPhoneRow(String num) {
		// Inflated with a null parent, so the row gets default layout params when it is added to
		// llEdit.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_edit, null);
		EditText edphone = (EditText) view.findViewById(R.id.edphone);
		edphone.setText(num);
		view.findViewById(R.id.ivadd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row's plus button appends a new row at the end, not after itself.
				addPhoneRow("");
			}
		});
		llEdit.addView(view);
	}

	/**
	 * 所有非空号码，用逗号连接
	 */
	String getPhones() {
		StringBuilder phones = new StringBuilder();
		// Empty rows are skipped and commas go only between numbers; e.g. rows "111", "" and "222"
		// give "111,222".
		for (int i = 0; i < llEdit.getChildCount(); i++) {
			EditText edphone = (EditText) llEdit.getChildAt(i).findViewById(R.id.edphone);
			String num = edphone.getText().toString().trim();
			if (!TextUtils.isEmpty(num)) {
				if (phones.length() > 0) {
					phones.append(",");
				}
				phones.append(num);
			}
		}
		return phones.toString();
	}

	void showBirthday() {
		if (datetype == 1) {
			addbirthday.setText("公历 " + timebucket);
		} else if (datetype == 2) {
			addbirthday.setText("农历 " + DateUtils.FormatToLunarCalendar(timebucket));
		} else {
			addbirthday.setText("请设置生日");
		}
	}

	void initHead(String path) {
		if (!TextUtils.isEmpty(path)) {
			// A missing or failed image falls back to the default head; loaded images are cached
			// in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default).cacheInMemory(true)
					.cacheOnDisc(true).build();
			mImageLoader.displayImage(path, contactPhoto, options);
		} else {
			contactPhoto.setImageResource(R.drawable.icon_head_default);
		}
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		contactPhoto.setOnClickListener(this);
		addbirthday.setOnClickListener(this);
		grid_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格添加图片
				if (position == Bimp.drrs.size()) {
					cropType = 2;
					showImagePickDialog();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_right:
			saveButtonClick();
			break;
		case R.id.contactPhoto:
			cropType = 1;
			showImagePickDialog();
			break;
		case R.id.addbirthday:
			birthdayClick();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开生日设置
	 */
	void birthdayClick() {
		Intent mIntent = new Intent(this, BirthSettingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("birthdayType", datetype);
		bundle.putSerializable("lunar", lunar);
		bundle.putSerializable("solar", solar);
		mIntent.putExtra("bundle", bundle);
		startActivityForResult(mIntent, BIRTH_SETTING);
	}

	/**
	 * 表单写回联系人，姓名必填，小秘书添加时生日必填
	 */
	boolean fillBean() {
		String name = contactName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast("请输入姓名", 0);
			return false;
		}
		// A birthday is required only on the secretary path (type 2); the contacts path accepts
		// datetype 0.
		if (type == 2 && datetype == 0) {
			showToast("请设置生日", 0);
			return false;
		}
		bean.setDesplayName(name);
		bean.setPhoneNum(getPhones());
		// Sex is stored as 2 for female and 1 for male, matching showBean.
		bean.setSex(rd_female.isChecked() ? 2 : 1);
		bean.setDatetype(datetype);
		bean.setTimebucket(timebucket);
		bean.setPicPhoto(picPhoto);
		return true;
	}

	void saveButtonClick() {
		if (!fillBean()) {
			return;
		}
		// 没有号码的联系人在下次同步通讯录时会被删掉
		if (TextUtils.isEmpty(bean.getPhoneNum())) {
			showToast("请输入电话号码", 0);
			return;
		}
		// The uid text must parse as an integer, or parseInt throws NumberFormatException.
		bean.setUserid(Integer.parseInt(Constant.getUser().uid));
		// A returned contactId of 6000 is treated as failure, and the screen stays open.
		if (myAppUtils.toSaveContactForSystem(bean).getContactId() == 6000) {
			showToast("添加联系人失败，请检测是否开启了通讯录读写权限", 0);
			return;
		}
		saveSuccess();
		finish();
	}

	/**
	 * 保存后照片墙的图片存为ImageBean（等待图片备份），刷新各界面并重设生日提醒
	 */
	void saveSuccess() {
		// One DbException ends the loop, so the later pictures are not saved; the refresh and
		// alarm reset still run.
		try {
			for (int i = 0; i < Bimp.drrs.size(); i++) {
				String path = Bimp.drrs.get(i);
				ImageBean image = new ImageBean();
				image.appUserId = Constant.getUser().uid;
				// String concatenation of uid, the millisecond time and the index; e.g. uid "7",
				// time 1000 and i 2 give "710002".
				image.setImageId(image.appUserId + System.currentTimeMillis() + i);// 云端恢复时按它找到本行
				image.setUserid(bean.getUserid() + "");
				image.setImagePath("file://" + path);
				image.isBackUp = "0";
				mDatabaseHelper.save(image);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		myAppUtils.toRefreshAllContacts();
		// The binder stays null until the service connection completes; if it hasn't yet, alarms
		// are not reset here.
		if (alarmReserveConnection.getAlarmBinder() != null) {
			alarmReserveConnection.getAlarmBinder().resetAllBirthdayAlarm();
		}
		showToast("保存成功", 0);
	}

	public void showImagePickDialog() {
		String title = "获取图片方式";
		String[] choices = new String[] { "拍照", "从手机中选择" };
		// Reset for each dialog: choosing a source makes it 1 and the returned result makes it 2.
		crop = 0;
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							crop++;
							GetPhotoFromAlbum.ChooseWay(AddBirthdayActivity.this, GetPhotoFromAlbum.PHOTO_REQUEST_CAMERA);
							break;
						case 1:
							crop++;
							GetPhotoFromAlbum.ChooseWay(AddBirthdayActivity.this, GetPhotoFromAlbum.PHOTO_REQUEST_GALLERY);
							break;
						}
					}
				}).setNegativeButton("返回", null).show();
	}

	// crop counts the pick choice and the returned result; the picture (head, or wall by cropType) is taken once both happened
	@Override
	public void Success(String path) {
		if (crop == 2 && cropType == 2) {
			Bimp.drrs.add(path);
			adapter.notifyDataSetChanged();
		} else if (crop == 2) {
			picPhoto = "file://" + path;
			initHead(picPhoto);
		}
	}

	@Override
	public void Failed(String errormsg) {
		showToast("载入头像失败", 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checked first because BirthSettingActivity returns 200, not RESULT_OK (-1).
		if (resultCode == 200 && requestCode == BIRTH_SETTING) {
			Bundle bundle = data.getBundleExtra("bundle");
			lunar = (Lunar) bundle.getSerializable("lunar");
			solar = (Solar) bundle.getSerializable("solar");
			datetype = bundle.getInt("type");
			if (datetype == 1) {
				// Zero-padded; e.g. year 1990, month 3, day 7 gives "1990-03-07". A lunar birthday
				// uses the same format with the lunar fields.
				timebucket = String.format("%04d-%02d-%02d", solar.solarYear, solar.solarMonth, solar.solarDay);
			} else {
				timebucket = String.format("%04d-%02d-%02d", lunar.lunarYear, lunar.lunarMonth, lunar.lunarDay);
			}
			showBirthday();
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case GetPhotoFromAlbum.PHOTO_REQUEST_GALLERY:
			case GetPhotoFromAlbum.PHOTO_REQUEST_CUT:
			case GetPhotoFromAlbum.PHOTO_REQUEST_CAMERA:
				// Gallery, crop and camera results all go to GetPhoto, which reports back to this
				// activity through Success or Failed.
				GetPhotoFromAlbum.GetPhoto(this, requestCode, data, true, this);
				crop++;
				break;
			default:
				break;
			}
		}
	}
}
