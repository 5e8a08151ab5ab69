/*
 * Shows a waiting screen with an animated hourglass after a workplace application is sent. On
 * start it finishes any of the three workplace activities held in Constant, so leaving this screen
 * does not go back to them. Both the header back button and the hardware back key just finish this
 * activity.
 */
package com.raldaro.helper.activity.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.view.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 工作单位申请认证审核中
 */
public class WorkCheckActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title;
	GifView gif_shalou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_work_check);
		ViewUtils.inject(this);

		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {

		// 如果存在Workplace，Workplace2，Workplace3就关闭
		if (Constant.WorkplaceActivity != null) {
			Constant.WorkplaceActivity.finish();
		}

		if (Constant.WorkplaceActivity2 != null) {
			Constant.WorkplaceActivity2.finish();
		}

		if (Constant.WorkplaceActivity3 != null) {
			Constant.WorkplaceActivity3.finish();
		}

	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);

		tv_title.setText("工作单位申请认证");

		gif_shalou = (GifView) findViewById(R.id.gif_shalou);
		// The hourglass animation is loaded from a raw resource into the GifView.
		gif_shalou.setMovieResource(R.raw.shalou);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pauses the animation as the activity is destroyed.
		gif_shalou.setPaused(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_back:// 返回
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and reported as consumed by returning true; other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backButtonClick();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
