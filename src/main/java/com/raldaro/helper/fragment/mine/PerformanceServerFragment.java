/*
 * Shows only the performance records whose type is "1", the online-service tab. onCreateView
 * inflates the layout a single time, binds an adapter to mContentList and then registers with
 * PerformanceRefreshListener. notifyRefresh filters each delivered list into that same list
 * object, then tells the adapter to redraw.
 */
package com.raldaro.helper.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldaro.helper.R;
import com.raldaro.helper.adapter.PerfermanceSerchListViewAdapter;
import com.raldaro.helper.bean.MyOrderBean;
import com.raldaro.helper.fragment.BaseFragment;
import com.raldaro.helper.listener.PerformanceRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**  在线服务业绩
 */
public class PerformanceServerFragment extends BaseFragment implements PerformanceRefreshListener.OnPerformanceRefreshListener{

	/**
	 * 在线服务业绩
	 */
	private List<MyOrderBean> mContentList = new ArrayList<>();
	private PerfermanceSerchListViewAdapter mAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_mine_performance_server, null);
			initData();
			initView();
			initListener();
			
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
			
			
			// The adapter is kept across calls, so running initView again reattaches the same
			// adapter with its list.
			ListView mListView=(ListView) rootView.findViewById(R.id.lv_perfomance);
			if(mAdapter==null){
				mAdapter = new PerfermanceSerchListViewAdapter(getActivity(), mContentList);
			}
			mListView.setAdapter(mAdapter);
	}

	@Override
	public void initListener() {
		PerformanceRefreshListener.setListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void notifyRefresh(List<MyOrderBean> dataList) {
		// A null list changes nothing. Otherwise the previous rows are cleared before filtering,
		// so none are carried over.
		if(dataList != null){
			this.mContentList.clear();
			for (int i = 0; i < dataList.size(); i++) {
				MyOrderBean b = dataList.get(i);
				// Records keep their delivered order, and a record with a null type throws
				// NullPointerException here.
				if(b.type.equals("1")){
					mContentList.add(b);
				}
			}
			this.mAdapter.notifyDataSetChanged();
		}	
	}
}
