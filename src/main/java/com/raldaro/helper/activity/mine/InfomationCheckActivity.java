/*
 * Shows the current user's profile from Constant.getUser(): name, birth date, sex, helper ID,
 * phone, avatar, and an album grid that ends with an "add" tile. Tapping the avatar or an album
 * photo opens BrowsePicActivity with a serialized photo list and a start position. The activity
 * registers itself as InformationPicAdapter's static browse listener in initUserView. It
 * unregisters in onDestroy and before opening the edit screen, and registers again when that
 * screen returns. The static mInfoPicList is rebuilt on each initUserView call and read by
 * notifyBrowse.
 */
package com.raldaro.helper.activity.mine;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.InformationPicAdapter;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InfomationCheckActivity extends BaseActivity implements InformationPicAdapter.OnBrowseListener {
	@ViewInject(R.id.scrollview)
	ScrollView scrollview;
	@ViewInject(R.id.grid_pic)
	GridView grid_pic;
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.layout_back)
	RelativeLayout layout_back;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_modify)
	TextView tv_modify;
	@ViewInject(R.id.img_head)
	ImageView img_head;// 头像
	@ViewInject(R.id.et_name)
	EditText et_name;// 昵称
	@ViewInject(R.id.relative_sex)
	RelativeLayout relative_sex;// 性别选项布局
	@ViewInject(R.id.tv_birth)
	TextView tv_birth;// 出生年月

	@ViewInject(R.id.tv_sex)
	TextView tv_sex;// 性别
	@ViewInject(R.id.tv_help_id)
	TextView tv_help_id;// 互助编号
	@ViewInject(R.id.et_phone)
	EditText et_phone;// 手机号码

	private String[] sex_array = new String[] { "男", "女" };// 性别数组

	private InformationPicAdapter mPicAdapter;
	/**
	 * Static list rebuilt by initUserView; it holds the user's album photos followed by the "add"
	 * tile.
	 */
	private static ArrayList<MyPhotoAlbumBean> mInfoPicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infomation_check);
		ViewUtils.inject(this); // 注入view和事件
		initData();
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// After this, the adapter no longer calls notifyBrowse on this activity once it is
		// destroyed.
		InformationPicAdapter.removeBrowseListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		initUserView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;

		case R.id.img_head:// 头像

			browseHead();

			break;

		case R.id.tv_modify:// 修改资料

			// Unregistered before opening the edit screen; initView registers again if that screen
			// returns result 200, onActivityResult registers it again for any other result.
			InformationPicAdapter.removeBrowseListener(this);
			Intent mIntent = new Intent(InfomationCheckActivity.this, InfomaitonActivity.class);
			startActivityForResult(mIntent, 200);

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is tested. A result of 200 rebuilds the whole view from the current user
		// data, and that rebuild also registers the listener again.
		if (200 == resultCode) {
			initView();
		} else {
			InformationPicAdapter.setBrowseListener(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 浏览头像
	 */
	void browseHead() {
		Intent mIntent = new Intent(InfomationCheckActivity.this, BrowsePicActivity.class);
		Bundle bundle = new Bundle();

		// This local list shadows the static field and holds only the avatar, so the browser shows
		// "1/1".
		ArrayList<MyPhotoAlbumBean> mInfoPicList = new ArrayList<MyPhotoAlbumBean>();

		mInfoPicList.clear();

		String image = Constant.getUser().image;

		MyPhotoAlbumBean bean = new MyPhotoAlbumBean();
		bean.id = "123";
		bean.img = Constant.getUser().image;

		mInfoPicList.add(bean);

		bundle.putSerializable("list", mInfoPicList);
		// Index 0 is the only valid start for a one-item list.
		mIntent.putExtra("position", 0);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {
		img_head.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		tv_modify.setOnClickListener(this);
	}

	/**
	 * 初始化用户信息界面
	 */
	void initUserView() {
		// 相册监听
		InformationPicAdapter.setBrowseListener(this);

		tv_title.setText("个人资料");
		UserBean mBean = Constant.getUser();

		List<MyPhotoAlbumBean> photoimg = mBean.photoimg;
		// A fresh list on each call, so the new adapter never shares items added by an earlier
		// load.
		mInfoPicList = new ArrayList<MyPhotoAlbumBean>();
		mInfoPicList.clear();
		if (photoimg != null) {
			for (int i = 0; i < photoimg.size(); i++) {
				MyPhotoAlbumBean ab = photoimg.get(i);
				mInfoPicList.add(ab);
			}
		}
		// 末尾的“添加图片”项
		MyPhotoAlbumBean ab = new MyPhotoAlbumBean();
		ab.id = "add";
		ab.img = "drawable://" + R.drawable.bg_addpic;
		mInfoPicList.add(ab);
		mPicAdapter = null;
		mPicAdapter = new InformationPicAdapter(this, mInfoPicList, 1);
		grid_pic.setAdapter(mPicAdapter);
		grid_pic.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Without a uid, the text fields and the avatar keep what the layout already shows.
		if (mBean == null || TextUtils.isEmpty(mBean.uid)) {
		} else {
			et_name.setText(mBean.myname + "");
			tv_birth.setText(mBean.birth + "");
			tv_sex.setText(mBean.sex + "");
			tv_help_id.setText(mBean.helperID + "");
			et_phone.setText(mBean.phone + "");
			String mUrl = "";
			String image = mBean.image;
			if (!TextUtils.isEmpty(image)) {
				image = image.substring(0, 9);
				if (image.equals("http://wx")) {
					mUrl = mBean.image;
				} else if (image.equals("drawable:")) {
					mUrl = mBean.image;
				} else if (mBean.image.substring(0, 6).equals("image/")) {
					mUrl = "http://api.example/" + mBean.image;
				} else {
					mUrl = mBean.image;
				}
			}
			setHeadImg(mUrl, img_head, mImageLoader);
		}

	}

	/**
	 * 设置头像
	 */
	void setHeadImg(String url, ImageView imageView, ImageLoader imageLoader) {
		// Unlike the photo browser, these options cache only in memory.
		if (!TextUtils.isEmpty(url)) {
			// 显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default) // image连接地址为空时
					.showImageOnFail(R.drawable.icon_head_default) // image加载失败
					.cacheInMemory(true) // 加载图片时会在内存中加载缓存
					.build(); // 创建配置过得DisplayImageOption对象
			imageLoader.displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}

	/**
	 * 浏览相册照片
	 */
	@Override
	public void notifyBrowse(int position) {
		AbLogUtils.i(TAG, "notifyBrowse 浏览相册");

		ArrayList<MyPhotoAlbumBean> list = new ArrayList<MyPhotoAlbumBean>();
		// The "add" tile is appended last, so dropping it leaves every photo at its index and
		// position still picks the tapped photo.
		for (int i = 0; i < mInfoPicList.size(); i++) {
			MyPhotoAlbumBean bean = mInfoPicList.get(i);
			if (!bean.id.equals("add")) {
				list.add(bean);
			}
		}
		Intent mIntent = new Intent(InfomationCheckActivity.this, BrowsePicActivity.class);
		Bundle bundle = new Bundle();
		// The "list" and "position" extras are the ones BrowsePicActivity.initData reads.
		bundle.putSerializable("list", list);
		mIntent.putExtra("position", position);
		mIntent.putExtras(bundle);
		startActivity(mIntent);

	}

}
