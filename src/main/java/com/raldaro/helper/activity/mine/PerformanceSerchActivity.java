/*
 * Shows sales performance for a date range taken from the Intent extras start and end, split
 * across three tabbed fragments for all, server and local orders. onCreate reads the range, builds
 * and attaches the fragments, wires the tab clicks and then posts the range with the user's uid to
 * the server. The reply is parsed, and each order gets a sortable time key. Orders of type "2"
 * also get a photo from the local contact database. The sorted list is then passed to
 * PerformanceRefreshListener for its registered listeners. Tab clicks only change highlight colors
 * and which fragment is visible; the query is sent once, from onCreate.
 */
package com.raldaro.helper.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.MyOrderBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.fragment.mine.PerformanceAllFragment;
import com.raldaro.helper.fragment.mine.PerformanceLocalFragment;
import com.raldaro.helper.fragment.mine.PerformanceServerFragment;
import com.raldaro.helper.listener.PerformanceRefreshListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PerformanceSerchActivity extends BaseActivity{
	private RelativeLayout layout_back;
	private TextView tv_title;
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.tv_start)
	TextView tv_start;
	@ViewInject(R.id.tv_end)
	TextView tv_end;
	/**
	 * Range bounds from the Intent extras; shown in the header labels and sent unchanged as
	 * startTime and endTime.
	 */
	private String start,end;
	@ViewInject(R.id.tv_all)
	TextView tv_all;
	@ViewInject(R.id.tv_server)
	TextView tv_server;
	@ViewInject(R.id.tv_local)
	TextView tv_local;
	private ProgressDialog progressDialog;
	private FragmentManager fm;
	/**
	 * Created fresh in initView, or replaced by the instances the FragmentManager restores under
	 * the tags allFragment, serverFragment and localFragment.
	 */
	private Fragment allFragment,localFragment,serverFragment;
	/**
	 * Tracks the visible fragment so switchFragment knows which one to hide when another tab is
	 * picked.
	 */
	private Fragment currentFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance_serch);
		ViewUtils.inject(this);
		// initData runs before initView because initView writes start and end into the labels;
		// sendSearch runs last, after the fragments have been added.
		initData();
		initView();		
		initListener();
		sendSearch();
	}
	
	@Override
	public void initData() {	
		Intent mIntent  = getIntent();
		start=mIntent.getStringExtra("start");
		end=mIntent.getStringExtra("end");
		
		// The fragments do not exist yet here, so allFragment and currentFragment are both null.
		// switchFragment sees them as equal and does nothing, so this call only applies the
		// highlight of tab 1; initView shows allFragment itself.
		switchList(1);
	}

	@Override
	public void initView() {
		layout_back=(RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title=(TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("业绩查询");
		tv_start.setText("起日:  "+start);
		tv_end.setText("止日:  "+end);
		
		 
		 // 获取FragmentManager
		fm = getSupportFragmentManager();
			
		allFragment = new PerformanceAllFragment();
		serverFragment = new PerformanceServerFragment();
		localFragment = new PerformanceLocalFragment();
			
		// 添加和隐藏Fragment
		FragmentTransaction bt = fm.beginTransaction();
		// All three fragments are added at once, in a single transaction, so each keeps its state
		// while hidden. switchFragment relies on all of them being attached. When the screen is
		// recreated, the restored fragments are used instead of adding three more.
		if (fm.findFragmentByTag("allFragment") != null) {
			allFragment = fm.findFragmentByTag("allFragment");
			serverFragment = fm.findFragmentByTag("serverFragment");
			localFragment = fm.findFragmentByTag("localFragment");
		} else {
			bt.add(R.id.fl_content, allFragment, "allFragment");
			bt.add(R.id.fl_content, serverFragment, "serverFragment");
			bt.add(R.id.fl_content, localFragment, "localFragment");
		}
		// Whether new or restored, the all tab starts visible and the other two hidden, matching
		// the highlight set by switchList(1) in initData.
		bt.show(allFragment).hide(serverFragment).hide(localFragment);
		currentFragment = allFragment;
		// 提交事务
		bt.commit();
	}

	void backButtonClick(){
		finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_local.setOnClickListener(this);
		tv_server.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.tv_all:
			allButtonClick();
			break;
		case R.id.tv_server:
			serverButtonClick();
			break;
		case R.id.tv_local:
			localButtonClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights one tab: 1 all, 2 server, 3 local. The chosen tab gets white text on the blue
	 * background and the other two get black text on white; any other value changes nothing.
	 */
	void switchBG(int mType){
		switch (mType) {
		case 1: // all
			tv_all.setTextColor(Color.parseColor("#FFFFFF"));
			tv_server.setTextColor(Color.parseColor("#000000"));
			tv_local.setTextColor(Color.parseColor("#000000"));

			tv_all.setBackgroundColor(Color.parseColor("#038ccc"));
			tv_server.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv_local.setBackgroundColor(Color.parseColor("#FFFFFF"));

			break;
		case 2: // server
			tv_all.setTextColor(Color.parseColor("#000000"));
			tv_server.setTextColor(Color.parseColor("#FFFFFF"));
			tv_local.setTextColor(Color.parseColor("#000000"));

			tv_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv_server.setBackgroundColor(Color.parseColor("#038ccc"));
			tv_local.setBackgroundColor(Color.parseColor("#FFFFFF"));

			break;
		case 3: // local
			tv_all.setTextColor(Color.parseColor("#000000"));
			tv_server.setTextColor(Color.parseColor("#000000"));
			tv_local.setTextColor(Color.parseColor("#FFFFFF"));

			tv_all.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv_server.setBackgroundColor(Color.parseColor("#FFFFFF"));
			tv_local.setBackgroundColor(Color.parseColor("#038ccc"));

			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared path for the three tab clicks: colors first, then the matching fragment. A type
	 * outside 1 to 3 does neither.
	 */
	void switchList(int mType){
		switchBG(mType);
		switch (mType) {
		case 1: // all
			switchFragment(allFragment);
			break;
		case 2:	// server
			switchFragment(serverFragment);
			break;
		case 3:	// local
			switchFragment(localFragment);
			break;
		default:
			break;
		}
		
	}
	private void switchFragment(Fragment fragment) {

		// Clicking the tab that is already shown skips the transaction, so no empty commit is
		// made.
		if (currentFragment != fragment) {
			FragmentTransaction bt = fm.beginTransaction();
			// Show and hide go in one transaction so the swap happens together; currentFragment is
			// updated before commit so the next click hides the right one.
			bt.show(fragment).hide(currentFragment);
			currentFragment = fragment;
			bt.commit();
		}
	}
	
	void allButtonClick(){
		switchList(1);
	}
	
	void serverButtonClick(){
		switchList(2);
	}
	
	void localButtonClick(){
		switchList(3);
	}

	
	void sendSearch(){
		String uid = Constant.getUser().uid;
		AbLogUtils.i(TAG, "start:"+start);		
		AbLogUtils.i(TAG, "end:"+end);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("startTime", start);
		params.addBodyParameter("endTime", end);
		HttpUtils.sHttpCache.clear();

		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/TimeOutstand.php", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();		
				// The dialog opened here is closed in onSuccess or in onFailure, so both paths
				// must dismiss it.
				progressDialog = ProgressDialog.show(PerformanceSerchActivity.this, null, "正在查询，请稍后……");	
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				AbLogUtils.i(TAG, "接收请求消息:查询订单:"+responseInfo.result);
				serchSuccess(responseInfo.result);		
				// If serchSuccess throws, for example on a null type or createdate, the
				// dismiss never runs.
				progressDialog.dismiss();			
			}


			@Override
			public void onFailure(HttpException error, String msg) {
				Log.v(TAG, " error  " + error + "msg    " + msg);	
				showToast("网络请求异常",0);	
				progressDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * Parses the order list, adds derived fields, sorts it, and pushes it to the registered
	 * fragments. A reply that is empty or not JSON, or a null myorder, is silently ignored.
	 */
	void  serchSuccess(String result){
		SimpleResultBean bean = Utils.toResultBean(result);
		if(bean!=null && bean.myorder!=null){
			List<MyOrderBean> myorder = bean.myorder;
			for(MyOrderBean myOrderBean:myorder){
				// Strips spaces, colons and dashes to get a digits-only key: a createdate of the
				// form YYYY-MM-DD hh:mm:ss becomes YYYYMMDDhhmmss. The string comparison below
				// orders these by time only while every createdate has that same fixed-width form.
				String str = myOrderBean.createdate.replaceAll(" ", "").replaceAll(":", "").replaceAll("-", "");	
				myOrderBean.compareTime = str;	
				
				// Only orders of type "2" get a photo, looked up in the local contact database by
				// tel and myname; when no contact matches, image keeps its parsed value.
				if(myOrderBean.type.equals("2")){
					SystemContactBean sBean = mDatabaseHelper.isExistContact(myOrderBean.tel, myOrderBean.myname);
					if(sBean!=null){
					myOrderBean.image =sBean.getPicPhoto();
					}				
				}
			}	
		
			// Sorts the list in place in ascending key order, so the earliest order comes first in
			// what the listeners receive.
			Collections.sort(myorder, new Comparator<MyOrderBean>(){  
			            @Override  
			            public int compare(MyOrderBean arg0, MyOrderBean arg1) {  
			            	return arg0.compareTime.compareTo(arg1.compareTime);  
			            }  
			        });  
			PerformanceRefreshListener.notifyAllRefresh(myorder);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the static listener list when this screen ends, so the listeners it held are no
		// longer reached by later notifyAllRefresh calls.
		PerformanceRefreshListener.listeners.clear();
	}
}
