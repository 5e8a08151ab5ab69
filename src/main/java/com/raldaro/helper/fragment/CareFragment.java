/*
 * A two-tab screen with NoSetFragment at page 0 and AlreadySetFragment at page 1 in a
 * DisableScrollViewPaper. The view is inflated and injected once and reused by later onCreateView
 * calls. Tapping a tab goes through switchFragment, which recolours the tabs and moves the pager.
 * A page change reported by the pager only recolours the tabs through switchList. The permission
 * toast from myAppUtils appears when the view is first built and each time the fragment is shown
 * again.
 */
package com.raldaro.helper.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.fragment.care.AlreadySetFragment;
import com.raldaro.helper.fragment.care.NoSetFragment;
import com.raldaro.helper.view.DisableScrollViewPaper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CareFragment extends BaseFragment {
	private FragmentPagerAdapter adapter;
	/** 已设置 */
	@ViewInject(R.id.tv_alreadyset)
	private TextView tv_alreadyset;
	/** 未设置 */
	@ViewInject(R.id.tv_noset)
	private TextView tv_noset;
	/** viewpager */
	@ViewInject(R.id.viewpager_content2)
	private DisableScrollViewPaper  viewpager_content;

	private List<Fragment> fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeping rootView means the pager, the child pages and the listeners are built only once.
		// ViewUtils.inject must run first because initView and initListener use the @ViewInject
		// fields.
		if (rootView == null ) {
			rootView = inflater.inflate(R.layout.fragment_care, null);
			ViewUtils.inject(this, rootView);
			initData();
			initView();
			initListener();
		}
		return rootView;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		fragments = new ArrayList<Fragment>();
		// 未设置
		Fragment noset = new NoSetFragment();

		fragments.add(noset);
		fragments.add(new AlreadySetFragment());

		// The adapter uses the activity's FragmentManager. The order of the fragments list fixes
		// the indices that switchFragment and switchList use: 0 is "not set" and 1 is "already
		// set".
		adapter = new FragmentPagerAdapter(getActivity()
				.getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);

			}
		};
		viewpager_content.setAdapter(adapter);
		viewpager_content
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						// The pager's current item is passed on, and switchList only recolours the
						// tabs since the pager has already moved.
						int currentItem = viewpager_content.getCurrentItem();
						switchList(currentItem);

					}
				});
		// The screen opens on page 0, "not set", with its tab highlighted.
		switchFragment(0);

		myAppUtils.showOpenPermissionToast(getActivity());
	}

	@Override
	public void initListener() {
		// 已设置
		tv_alreadyset.setOnClickListener(this);
		// 未设置
		tv_noset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 已设置
		case R.id.tv_alreadyset:

			switchFragment(1);
			break;

		// 未设置
		case R.id.tv_noset:
			switchFragment(0);
			break;

		}

	}

	private void switchFragment(int index) {
		switchList(index);
		viewpager_content.setCurrentItem(index);
	}

	/**
	 * All tabs are reset first and then the tab of the page at index is highlighted.
	 */
	void switchList(int index) {
		tv_alreadyset.setBackgroundResource(R.color.white);
		tv_noset.setBackgroundResource(R.color.white);
		
		tv_alreadyset.setTextColor(getResources().getColor(R.color.black));
		tv_noset.setTextColor(getResources().getColor(R.color.black));
		// An index other than 0 or 1 leaves both tabs white with black text.
		switch (index) {
		// 未设置
		case 0:
			tv_noset.setBackgroundResource(R.color.tab_btn);
			tv_noset.setTextColor(getResources().getColor(R.color.white));
			break;
		// 已设置
		case 1:
			tv_alreadyset.setBackgroundResource(R.color.tab_btn);
			tv_alreadyset.setTextColor(getResources().getColor(R.color.white));
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The permission toast is shown again each time the fragment becomes visible after being
		// hidden.
		if (!hidden) {
			myAppUtils.showOpenPermissionToast(getActivity());
		}
		super.onHiddenChanged(hidden);
	}
}
