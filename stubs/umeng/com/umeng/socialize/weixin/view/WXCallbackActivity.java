// Stand-in of the Umeng social SDK's WeChat callback screen for this app: there is no WeChat to answer, so it finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public abstract class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once, unlike the Umeng SDK, which handles WeChat's reply.
		finish();
	}
}
