/*
 * Makes an ExpandableListView usable as the Pullable content of the pull layout by reusing the top
 * and bottom edge checks that PullableListView provides for any AbsListView.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.raldaro.helper.listener.Pullable;

/**
 * 可下拉刷新、上拉加载的ExpandableListView（放在PullToRefreshLayout里）
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

	public PullableExpandableListView(Context context) {
		super(context);
	}

	public PullableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.canPullDown(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.canPullUp(this);
	}
}
