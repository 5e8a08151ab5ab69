/*
 * A ListView that reports to the pull layout whether it sits at its top or bottom edge. The checks
 * are static helpers that take any AbsListView, so other list types can share them.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.raldaro.helper.listener.Pullable;

/**
 * 可下拉刷新、上拉加载的ListView（放在PullToRefreshLayout里）
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return canPullUp(this);
	}

	/**
	 * 列表在顶部（或没有item）时可以下拉刷新
	 */
	static boolean canPullDown(AbsListView list) {
		// An empty adapter, or a list with no laid-out rows yet, counts as being at both edges.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			// 没有item的时候也可以下拉刷新
			return true;
		}
		// 滑到顶部了
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
	}

	/**
	 * 列表在底部（或没有item）时可以上拉加载
	 */
	static boolean canPullUp(AbsListView list) {
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			// 没有item的时候也可以上拉加载
			return true;
		}
		// getChildAt indexes only the visible rows, so the last row is child lastVisible −
		// firstVisible. For example, positions 10 to 14 of 15 give child 4, which must end within
		// the measured height.
		if (list.getLastVisiblePosition() == (list.getCount() - 1)) {
			// 滑到底部了
			View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
			return last != null && last.getBottom() <= list.getMeasuredHeight();
		}
		return false;
	}
}
