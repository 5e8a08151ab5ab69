package com.raldaro.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends AppTestCase {

	// job 1
	@Test
	public void startUpAutoLogsInOrShowsLoginWhichChecksThePassword() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(index).getComponent().getClassName());

		Utils.savePre(MyApplication.getContext(), "user", "phoneNumber", "13800000001");
		Utils.savePre(MyApplication.getContext(), "user", "password", "123456");
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(index).getComponent().getClassName());
		assertEquals("1001", Constant.getUser().uid);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_pwd, "12345");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "登录失败，请检查手机号和密码".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());

		store().users.get(0).openid = "wx1001";
		System.setProperty("wx.openid", "wx1001");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.linear_login_webcat).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		System.clearProperty("wx.openid");
		assertEquals("13800000001", Constant.getUser().tel);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits until the activity has started another one, and returns its intent. */
	private static Intent next(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
