/*
 * Shows a swipeable gallery of photos passed in the launching Intent, with a "current/total"
 * counter in the title. initData reads the start index and the photo list from the extras.
 * initView builds one PhotoView per photo up front, turns each photo's img into a load URL and
 * starts its load through setHeadImg. MyAdapter then hands those prebuilt views to the pager by
 * index, and onPageSelected keeps the counter in step.
 */
package com.raldaro.helper.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class BrowsePicActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	@ViewInject(R.id.layout_back)
	RelativeLayout layout_back;
	@ViewInject(R.id.tv_title)
	TextView tv_title;

	private ViewPager viewPager; // viewPager 图片容器

	/**
	 * Photos from the "list" extra; its size fixes both the page count and the length of
	 * mImageViews.
	 */
	private List<MyPhotoAlbumBean> mInfoPicList;
	/**
	 * One view per photo, built once in initView and reused by MyAdapter whenever a page is added
	 * or removed.
	 */
	private PhotoView[] mImageViews; // 图片存储容器
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_pic);
		ViewUtils.inject(this); // 注入view和事件
		// initData must run first, because initView reads mInfoPicList and position.
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		Intent mIntent = getIntent();
		position = mIntent.getIntExtra("position", 0);
		mInfoPicList = (List<MyPhotoAlbumBean>) mIntent.getExtras().getSerializable("list");

	}

	@Override
	public void initView() {
		// With a single photo, whatever index the caller passed is replaced by 0.
		if (mInfoPicList.size() == 1) {
			tv_title.setText("1/1");
			position = 0;
		} else {
			// The counter is 1-based: position 2 of 5 photos shows "3/5".
			tv_title.setText((position + 1) + "/" + mInfoPicList.size());
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mImageViews = new PhotoView[mInfoPicList.size()];

		for (int i = 0; i < mImageViews.length; i++) {
			PhotoView imageView = new PhotoView(this);
			mImageViews[i] = imageView;
			String path = mInfoPicList.get(i).img;
			String mUrl = "";
			// A null or empty img leaves mUrl empty, which setHeadImg turns into the default icon.
			if (!TextUtils.isEmpty(path)) {
				String image = path.substring(0, 9);
				if (image.equals("http://wx")) {
					mUrl = path;
				}
				else if (image.equals("drawable:")) {
					mUrl = path;
				} else if (path.substring(0, 6).equals("image/")) {
					mUrl = "http://api.example/" + path;
				} else {
					mUrl = path;
				}
			}
			AbLogUtils.i(TAG, "==========mUrl:" + mUrl);
			setHeadImg(mUrl, imageView);
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(this); // 设置页面切换监听器
		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置头像
	 */
	void setHeadImg(String url, PhotoView imageView) {
		if (!TextUtils.isEmpty(url)) {
			// 显示图片的配置
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default) // image连接地址为空时
					.showImageOnFail(R.drawable.icon_head_default) // image加载失败
					.cacheInMemory(true) // 加载图片时会在内存中加载缓存
					.cacheOnDisc(true)
					.build(); // 创建配置过得DisplayImageOption对象
			// The load runs through the loader with the default icon for an empty URI or a failed
			// load, cached in memory and on disk.
			mImageLoader.displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}

	/**
	 * 当页面滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * 当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * 当页面被选中时调用 position 被选中页面的位置
	 */
	@Override
	public void onPageSelected(int position) {
		// The parameter shadows the field, so only the title changes and the field keeps the start
		// index.
		tv_title.setText((position + 1) + "/" + mInfoPicList.size());
	}

	/**
	 * Serves the views prebuilt in mImageViews instead of creating them, so getCount must match
	 * that array's length.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mInfoPicList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}

		/**
		 * For any index below the page count, position modulo the array length is the index
		 * itself.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImageViews[position%mImageViews.length]);
		}

		/**
		 * Adds the prebuilt view and returns that same view, so isViewFromObject can match it.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews[position%mImageViews.length], 0);
			return mImageViews[position%mImageViews.length];
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		}

	}

	void backButtonClick() {
		finish();
	}

	@Override
	public void initListener() {

		layout_back.setOnClickListener(this);
	}

}
