/*
 * Shows one contact, passed in as the serializable extra "bean": name, title by sex, avatar,
 * tappable phone numbers and birthday details. The birthday details are worked out in Gregorian or
 * lunar terms according to the bean's datetype. The "修改" button opens EditBirthdayActivity for a
 * result. When that screen returns with result code CONTACTDETAILACTIVITY, its bean replaces the
 * current one and initData redraws everything. Tapping the avatar opens BrowsePicActivity with a
 * one-item list.
 */
package com.raldaro.helper.activity.secretary;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.activity.mine.BrowsePicActivity;
import com.raldaro.helper.adapter.ImgGridAdapter;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.ChinaDate;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.utils.ViewUtil;
import com.raldaro.helper.view.LunarSolarConverter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ContactDetailActivity extends BaseActivity {
	/**
	 * Used as the request code when opening EditBirthdayActivity, and as the result code that
	 * onActivityResult checks for.
	 */
	public static final int CONTACTDETAILACTIVITY = 52142;
	@ViewInject(R.id.contactName)
	private TextView contactName;
	@ViewInject(R.id.contactSex)
	private TextView contactSex;
	@ViewInject(R.id.birthday)
	private TextView birthday;
	@ViewInject(R.id.relation)
	private TextView relation;
	@ViewInject(R.id.remind)
	private TextView remind;
	@ViewInject(R.id.birthdayLabel)
	private TextView birthdayLabel;
	@ViewInject(R.id.birthdaydaitel)
	private TextView birthdaydaitel;
	@ViewInject(R.id.birthdayage)
	private TextView birthdayage;
	@ViewInject(R.id.birthdaynum)
	private TextView birthdaynum;
	@ViewInject(R.id.img_head)
	private ImageView img_head;
	@ViewInject(R.id.remark)
	private TextView remark;
	@ViewInject(R.id.llEdit)
	private LinearLayout llEdit;
	private SystemContactBean systemContactBean;
	private RelativeLayout layout_back;
	private TextView tv_title;
	private TextView tv_right;
	private int sex = 1;
	@ViewInject(R.id.include_head)
	View include_head;
	private ImgGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactdetail);
		ViewUtils.inject(this);
		// The bean must be read before initView, which puts its display name in the title.
		systemContactBean = (SystemContactBean) getIntent()
				.getSerializableExtra("bean");
		initView();
		initData();
		initListener();
	}

	@Override
	public void initData() {
		contactName
				.setText(systemContactBean.getDesplayName() == null ? "" : systemContactBean.getDesplayName());
		// Old number rows are removed first, so redrawing after an edit does not add the numbers
		// twice.
		llEdit.removeAllViews();
		// One row is added per comma-separated part, so "123,456" gives two rows.
		if ((getNums() != null)) {
			for (int i = 0; i < (getNums()).length; i++) {
				addView((getNums())[i]);
			}
		}
		// A datetype of 0 means no birthday is set; 1 means Gregorian, and any other value is
		// treated as lunar.
		if (systemContactBean.getDatetype() != 0) {
			birthday.setText(systemContactBean.getDatetype() == 1 ? DateUtils
					.getStringByFormat1(systemContactBean.getTimebucket(),
							"yyyy-MM-dd") : DateUtils
					.FormatToLunarCalendar(systemContactBean.getTimebucket()));
			Drawable drawable;
			// In the Gregorian branch, the zodiac animal comes from the solar year and the star
			// sign from the solar month and day.
			if (systemContactBean.getDatetype() == 1) {
				// ***************公历***************
				Solar solar = DateUtils
						.toSolar(systemContactBean.getTimebucket());
				// 公历生日label
				birthdayLabel.setText(ChinaDate.AnimalsYear(solar.solarYear)
						+ "   |   "
						+ ChinaDate.getConstellation(solar.solarMonth,
								solar.solarDay));
				drawable = getResources().getDrawable(
						R.drawable.icon_gregorian_calendar);
				// 公历
				systemContactBean.setDistancedays(DateUtils
						.distanceDaysSolar(systemContactBean.getTimebucket()));
				String weekInfo = DateUtils.getWeekSolar(systemContactBean
						.getTimebucket());
				birthdaydaitel.setText(systemContactBean.getTimebucket()
						+ "   |   " + "星期" + weekInfo);
				// One is added to the age getAgeByBirthday returns, to label the coming birthday.
				// So if it returns 29, the label is the 30th birthday, and on the day itself 29 is
				// shown as the current age.
				int age = DateUtils.getAgeByBirthday(systemContactBean
						.getTimebucket()) + 1;
				birthdayage.setText("距离" + (age) + "岁生日");
				birthdaynum.setText(systemContactBean.getDistancedays() + "天");
				// A distance of 0 means the birthday is today: the counter then shows today's
				// birthday and the age line shows age minus one.
				if (systemContactBean.getDistancedays() == 0) {
					birthdaynum.setText("今天生日");
					birthdayage.setText((age - 1) + "岁");
				}
			} else {
				// In the lunar branch the animal comes from the lunar year, but the star sign uses
				// the Gregorian date converted from the lunar one. The lunar age is used as
				// returned, with no extra one added.
				Lunar lunars = DateUtils.toLunar(systemContactBean
						.getTimebucket());
				// 星座按公历日期算
				Solar solars = LunarSolarConverter.LunarToSolar(lunars);
				birthdayLabel.setText(ChinaDate.AnimalsYear(lunars.lunarYear)
						+ "   |   "
						+ ChinaDate.getConstellation(solars.solarMonth,
								solars.solarDay));
				drawable = getResources().getDrawable(
						R.drawable.icon_lunar_calendar);
				systemContactBean.setDistancedays(DateUtils
						.distanceDaysLunar(systemContactBean.getTimebucket()));
				String weekInfo = DateUtils.getWeekLunar(systemContactBean
						.getTimebucket());
				birthdaydaitel.setText(DateUtils
						.FormatToLunarCalendar(systemContactBean
								.getTimebucket())
						+ "   |   "
						+ "星期"
						+ weekInfo);
				int age = DateUtils.getAgeLunar(systemContactBean
						.getTimebucket());
				birthdayage.setText("距离" + (age) + "岁生日");
				birthdaynum.setText(systemContactBean.getDistancedays() + "天");
				if (systemContactBean.getDistancedays() == 0) {
					birthdaynum.setText("今天生日");
					birthdayage.setText((age - 1) + "岁");
				}
			}

			// setCompoundDrawables draws only drawables that have bounds, so a 32x32 pixel box is
			// set here.
			drawable.setBounds(0, 0, 32, 32);
			birthday.setCompoundDrawables(drawable, null, null, null);
		} else {
			birthday.setText("请设置生日");
			birthdayLabel.setText("请设置生日");
			birthdaydaitel.setText("");
			birthdayage.setText("");
			birthdaynum.setText("请设置生日");
			// With no birthday set, the counter text is reset to the base style.
			birthdaynum.setTextAppearance(mContext, R.style.base_text);
			birthday.setCompoundDrawables(null, null, null, null);
		}
		// A sex of 1 shows "先生"; any other value shows "女士".
		if (systemContactBean.getSex() == 1) {
			contactSex.setText("先生");
		} else {
			contactSex.setText("女士");
		}
		initHead(systemContactBean.getPicPhoto());
	}

	@Override
	public void initView() {

		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);
		tv_title.setText(systemContactBean.getDesplayName());
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("修改");
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		img_head.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(mContext, EditBirthdayActivity.class);
			intent.putExtra("bean", systemContactBean);
			startActivityForResult(intent, CONTACTDETAILACTIVITY);
			break;
		case R.id.img_head:
			browseHead();
			break;
		}
	}

	/**
	 * 浏览头像
	 */
	void browseHead() {
		Intent mIntent = new Intent(this, BrowsePicActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<MyPhotoAlbumBean> mInfoPicList = new ArrayList<MyPhotoAlbumBean>();
		mInfoPicList.clear();
		String image = Constant.getUser().image;
		MyPhotoAlbumBean photoAlbumBean = new MyPhotoAlbumBean();
		photoAlbumBean.id = "123";
		photoAlbumBean.img = systemContactBean.getPicPhoto();
		// The list holds just this contact's photo, which is why position 0 is passed.
		mInfoPicList.add(photoAlbumBean);
		bundle.putSerializable("list", mInfoPicList);
		mIntent.putExtra("position", 0);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	/**
	 * 拆分以逗号分隔的电话号码
	 * 
	 * @return 号码数组，没有号码时为null
	 */
	public String[] getNums() {
		// Returns null when the contact has no phone string; a string with no commas gives a
		// one-element array.
		String[] nums = null;
		if (systemContactBean.getPhoneNum() != null) {
			nums = systemContactBean.getPhoneNum().split(",");
		}
		return nums;
	}

	/**
	 * 添加一行可点击拨打的电话号码
	 * 
	 * @param num 电话号码
	 */
	public void addView(String num) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_phone_num, null);
		TextView edphone = (TextView) view.findViewById(R.id.phonenum);
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) edphone
				.getLayoutParams();
		// Adds a 5dp bottom margin, converted to pixels; the cast expects the row's number view to
		// carry LinearLayout parameters.
		para.setMargins(0, 0, 0, ViewUtil.dip2px(mContext, 5));
		edphone.setLayoutParams(para);
		if (num != null) {
			edphone.setText(num);
		}
		llEdit.addView(view);
		// Each row gets its own listener holding its own number, so tapping a row dials that row's
		// number.
		edphone.setOnClickListener(new toCall(num));
	}

	/**
	 * Holds one phone number and dials it through Utils.toneUpThePhone when its row is tapped.
	 */
	public class toCall implements View.OnClickListener {
		String phoneNum;

		public toCall(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		@Override
		public void onClick(View v) {
			Utils.toneUpThePhone(ContactDetailActivity.this, phoneNum);
		}

	}

	/**
	 * 异步加载网络图片方法设置头像
	 * 
	 * @param path
	 *            路径
	 */
	void initHead(String path) {
		// A null or empty path shows the default head at once. Otherwise the image loads
		// asynchronously, cached in memory and on disk, and falls back to the default head if it
		// fails.
		if (!TextUtils.isEmpty(path)) {
			DisplayImageOptions options;
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
			if (path != null && !path.equals("")) {
				mImageLoader.displayImage(path, img_head, options);
			} else {
				mImageLoader.displayImage("", img_head, options);
			}
		} else {
			img_head.setImageResource(R.drawable.icon_head_default);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch checks the result code, not the request code, so only an edit screen
		// finishing with CONTACTDETAILACTIVITY and a "bean" extra causes a reload.
		switch (resultCode) {
		case CONTACTDETAILACTIVITY:
			systemContactBean = (SystemContactBean) data
					.getSerializableExtra("bean");
			initData();
			break;
		}
	}

}
