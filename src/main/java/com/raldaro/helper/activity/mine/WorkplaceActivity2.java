/*
 * Shows the scanned workplace name and asks the user to confirm it. The name arrives as the "name"
 * extra from WorkplaceActivity and is shown in tv_name. On confirm, it is passed unchanged to
 * WorkplaceActivity3. While alive, the screen registers itself in Constant.WorkplaceActivity2 so
 * that WorkManagerActivity can close it.
 */
package com.raldaro.helper.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.constant.Constant;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 *  确认工作单位
 */
public class WorkplaceActivity2 extends BaseActivity {

	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.btn_confirm)
	Button btn_confirm;
	
	@ViewInject(R.id.include_head)
	View include_head;
	
	private RelativeLayout layout_back;
	private TextView tv_title;
	
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workplace2);
		
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		// The name is read before initView displays it. A missing extra gives null, which setText
		// shows as empty.
		name = getIntent().getStringExtra("name");
		
		// onDestroy clears this slot again.
		Constant.WorkplaceActivity2 = this;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.WorkplaceActivity2 = null;
    }

	@Override
	public void initView() {
		layout_back = (RelativeLayout)include_head.findViewById(R.id.layout_back);

		tv_title = (TextView)include_head.findViewById(R.id.tv_title);
		tv_title.setText("工作单位管理");
		
		tv_name.setText(name);
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_confirm:
			confirmButtonClick();
			break;
		default:
			break;
		}
	}
	
	void confirmButtonClick()
	{
		Intent mIntent = new Intent(WorkplaceActivity2.this,WorkplaceActivity3.class);
		mIntent.putExtra("name", name);
		// This screen is not finished, so pressing back from the upload step returns here.
		startActivity(mIntent);
	}
	void backButtonClick()
	{
		finish();
	}
	@Override
	public void initListener() {
		
		layout_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}
	
}
