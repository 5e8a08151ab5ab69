/*
 * Handles the first step of joining a workplace: it opens the QR scanner and passes on the scanned
 * text. While alive, it registers itself in Constant.WorkplaceActivity so that WorkManagerActivity
 * can finish it, and it clears that slot in onDestroy. A successful scan result is trimmed and
 * passed as the "name" extra to WorkplaceActivity2.
 */
package com.raldaro.helper.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.zxing.activity.CaptureActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 *  扫描工作单位二维码
 */
public class WorkplaceActivity extends BaseActivity {

	@ViewInject(R.id.btn_saoma)
	Button btn_saoma;
	
	@ViewInject(R.id.include_head)
	View include_head;
	
	private RelativeLayout layout_back;
	private TextView tv_title;
	
	/**
	 * These request codes distinguish results in onActivityResult. Only SCANER_CODE leads on to
	 * the next screen, and IMAGE_CODE only logs.
	 */
	private final int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
	private final int SCANER_CODE = 1;
	/**
	 * Holds the most recent scanned text and is overwritten on each successful scan.
	 */
	private String result = "";;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workplace);
		
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}
	
	@Override
	public void initData() {
		// The static slot lets WorkManagerActivity finish this screen, and onDestroy resets it to
		// null.
		Constant.WorkplaceActivity = this;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.WorkplaceActivity = null;
    }

	@Override
	public void initView() {
		
		layout_back = (RelativeLayout)include_head.findViewById(R.id.layout_back);

		tv_title = (TextView)include_head.findViewById(R.id.tv_title);
		tv_title.setText("扫一扫");
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_saoma:
			saomaButtonClick();
			break;
		default:
			break;
		}
	}

	void saomaButtonClick()
	{
		// The scanner is started for a result, so the scanned text comes back through
		// onActivityResult with SCANER_CODE.
		Intent openCameraIntent = new Intent(WorkplaceActivity.this,
				CaptureActivity.class);
		startActivityForResult(openCameraIntent, SCANER_CODE);
		
	}
	void backButtonClick()
	{
		finish();
	}
	@Override
	public void initListener() {
		
		layout_back.setOnClickListener(this);
		btn_saoma.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed scans, meaning any result code other than RESULT_OK, are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == SCANER_CODE) {
				// The scanner must return its text under the key "result" in the extras.
				result = data.getExtras().getString("result");
				Log.i(TAG, "result:" + result);
				
				Intent mIntent = new Intent(WorkplaceActivity.this,WorkplaceActivity2.class);
				// Surrounding whitespace is trimmed before the scanned text is used as the
				// workplace name.
				mIntent.putExtra("name", result.trim());
				startActivity(mIntent);
			}
			if (requestCode == IMAGE_CODE) {
				Log.i(TAG, "IMAGE_CODE:" + IMAGE_CODE);
			}
		}
	}
}
