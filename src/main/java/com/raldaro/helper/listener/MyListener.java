/*
 * Implements PullToRefreshLayout.OnRefreshListener with empty pull-down refresh and load-more
 * handlers that subclasses can override.
 */
package com.raldaro.helper.listener;

import com.raldaro.helper.view.PullToRefreshLayout;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * 下拉刷新操作
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	/**
	 * 加载操作
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

}
