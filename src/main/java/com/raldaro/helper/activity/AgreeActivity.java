/*
 * Shows one web page, chosen by the "web_type" extra, in an in-app WebView with a matching title.
 * Links open in the same view, and Back steps through the page history before it closes the
 * screen.
 */
package com.raldaro.helper.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.constant.NetConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 网页：web_type 1用户协议 2功能介绍 3常见问题 4联系我们 6通讯录权限引导
 */
public class AgreeActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	View include_head;
	@ViewInject(R.id.webView)
	WebView webView;

	private RelativeLayout layout_back;
	private TextView tv_title;

	private String title;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		// Any other value, including a missing extra (null), falls through to the agreement page;
		// e.g. web_type "5" shows 用户协议.
		String webType = getIntent().getStringExtra("web_type");
		if ("2".equals(webType)) {
			title = "功能介绍";
			url = NetConfig.NEW_FEATURE_WEB;
		} else if ("3".equals(webType)) {
			title = "常见问题";
			url = NetConfig.QUESTION_WEB;
		} else if ("4".equals(webType)) {
			title = "联系我们";
			url = NetConfig.CONTACT_US_WEB;
		} else if ("6".equals(webType)) {
			title = "权限引导";
			url = NetConfig.PERMISSION_GUIDE;
		} else {
			title = "用户协议";
			url = NetConfig.AGREE_WEB;
		}
	}

	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText(title);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only when there is no earlier page does the key
		// reach the default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
