/*
 * Drives the account screens end to end against the backend started for each test, checking both
 * what the screens show and what the server's store holds afterwards. Each test follows one job:
 * automatic and password login, three-step registration, password reset, openid sign-in with phone
 * binding, changing the bound phone, the information pages, logging out, and the main screen. Most
 * jobs first try a case the screen or the server must refuse, then the accepted one. Checks made
 * on the device are asserted right after the click, while server replies are awaited through
 * waitFor or next; smsCode and registerToStep3 hold the steps several jobs share.
 */
package com.raldaro.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.mine.BindPhoneModifyActivity;
import com.raldaro.helper.activity.mine.SettingActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.receiver.AlarmReserveReceiver;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Every test gets a freshly started backend, a signed-out user and cleared static listener and
 * activity lists from AppTestCase.
 */
public class AccountJobsTest extends AppTestCase {

	// job 1
	@Test
	public void startUpAutoLogsInOrShowsLoginWhichChecksThePassword() throws Exception {
		// With no saved phone or password, the start screen goes to login.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), next(index).getComponent().getClassName());

		// With the saved credentials of seed user 1001, the start screen signs in by itself and
		// goes straight to the main screen.
		Utils.savePre(MyApplication.getContext(), "user", "phoneNumber", "13800000001");
		Utils.savePre(MyApplication.getContext(), "user", "password", "123456");
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(index).getComponent().getClassName());
		assertEquals("1001", Constant.getUser().uid);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A five-character password is refused on the device, so its toast is there right after
		// the click; the wrong six-character one needs the server and is awaited.
		type(login, R.id.et_pwd, "12345");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> "登录失败，请检查手机号和密码".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());

		// The first seed user gets an openid, and the property is set to that value before the
		// openid sign-in is clicked; the final assertion confirms the same account was signed in.
		store().users.get(0).openid = "wx1001";
		System.setProperty("wx.openid", "wx1001");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.linear_login_webcat).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		// Cleared so later tests do not see it.
		System.clearProperty("wx.openid");
		assertEquals("13800000001", Constant.getUser().tel);
	}

	// job 2
	@Test
	public void registerInThreeStepsWithTheSmsCode() throws Exception {
		RegisterActivity1 step1 = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
		// The code is sent to one phone and then the number field is changed, so the server sees a
		// phone that does not match the code.
		String code = smsCode(step1, "13800000009");
		((CheckBox) step1.findViewById(R.id.cb_agree)).setChecked(true);
		type(step1, R.id.et_number, "13800000007"); // not the phone the code was sent to: the server refuses it
		type(step1, R.id.et_msg, code);
		// Registration reaches the server only at step 3, so the refusal shows up there and no
		// account exists for the typed phone.
		RegisterActivity3 step3 = registerToStep3(step1);
		step3.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(store().userByTel("13800000007"));
		// Only the phone is set back; the code typed earlier stays in step 1.
		type(step1, R.id.et_number, "13800000009");
		step3 = registerToStep3(step1);
		step3.findViewById(R.id.btn_confirm).performClick();
		assertEquals(MainActivity.class.getName(), next(step3).getComponent().getClassName());
		// The server stored the name and password typed in step 2.
		assertEquals("小李", store().userByTel("13800000009").myname);
		assertEquals("abcdef", store().userByTel("13800000009").pwd);
	}

	// job 3
	@Test
	public void resetAForgottenPasswordThenLogInWithIt() throws Exception {
		ResetPwdActivity1 step1 = Robolectric.buildActivity(ResetPwdActivity1.class).setup().get();
		// smsCode types its own phone into the number field, so the mismatching phone is typed
		// after it returns.
		type(step1, R.id.et_msg, smsCode(step1, "13800000001"));
		type(step1, R.id.et_number, "13800000002"); // not the phone the code was sent to: the server refuses it
		// The check step lets the mismatch through; the server refuses only when the new password
		// is submitted, and the other account keeps its seed password.
		step1.findViewById(R.id.btn_check).performClick();
		ResetPwdActivity2 step2 = Robolectric.buildActivity(ResetPwdActivity2.class, next(step1)).setup().get();
		type(step2, R.id.et_pwd_1, "abcdef");
		type(step2, R.id.et_pwd_2, "abcdef");
		step2.findViewById(R.id.btn_complete).performClick();
		waitFor(() -> "重置密码失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", store().userByTel("13800000002").pwd);
		type(step1, R.id.et_number, "13800000001");
		step1.findViewById(R.id.btn_check).performClick();
		step2 = Robolectric.buildActivity(ResetPwdActivity2.class, next(step1)).setup().get();
		type(step2, R.id.et_pwd_1, "abcdef");
		// Mismatched passwords are caught on the device, so the toast is there at once.
		type(step2, R.id.et_pwd_2, "abcdeg");
		step2.findViewById(R.id.btn_complete).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.et_pwd_2, "abcdef");
		step2.findViewById(R.id.btn_complete).performClick();
		// Success opens login with a toast, and the new password then signs in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(step2)).setup().get();
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_number, "13800000001");
		type(login, R.id.et_pwd, "abcdef");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	// job 4
	@Test
	public void weChatSignInWithoutPhoneBindsOneAndAPassword() throws Exception {
		// An openid with no account behind it leads to the bind-phone screen instead of the main
		// screen.
		System.setProperty("wx.openid", "wx-new");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.linear_login_webcat).performClick();
		Intent bindPhone = next(login);
		System.clearProperty("wx.openid");
		BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindPhone).setup().get();
		((CheckBox) bind.findViewById(R.id.cb_agree)).setChecked(true);
		String code = smsCode(bind, "13800000008");
		// Keeps the first five characters and ends with a digit other than the code's last: a code
		// ending in 0 gets 1, any other ending gets 0, so the result never equals the code sent.
		type(bind, R.id.et_msg, code.substring(0, 5) + (code.endsWith("0") ? "1" : "0")); // a wrong code: the server refuses it
		bind.findViewById(R.id.btn_bind).performClick();
		// The bind screen moves on without the code being refused; the server refuses when the
		// password step completes, and no account is created for that phone.
		BindPhonePwdActivity pwd = Robolectric.buildActivity(BindPhonePwdActivity.class, next(bind)).setup().get();
		type(pwd, R.id.et_pwd_1, "abcdef");
		type(pwd, R.id.et_pwd_2, "abcdef");
		pwd.findViewById(R.id.btn_complete).performClick();
		waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(store().userByTel("13800000008"));
		type(bind, R.id.et_msg, code);
		bind.findViewById(R.id.btn_bind).performClick();
		pwd = Robolectric.buildActivity(BindPhonePwdActivity.class, next(bind)).setup().get();
		// A three-character password is refused on the device.
		type(pwd, R.id.et_pwd_1, "abc");
		type(pwd, R.id.et_pwd_2, "abc");
		pwd.findViewById(R.id.btn_complete).performClick();
		assertEquals("密码长度不够", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_pwd_1, "abcdef");
		type(pwd, R.id.et_pwd_2, "abcdef");
		pwd.findViewById(R.id.btn_complete).performClick();
		assertEquals(MainActivity.class.getName(), next(pwd).getComponent().getClassName());
		// The new account holds the openid and the chosen password.
		assertEquals("wx-new", store().userByTel("13800000008").openid);
		assertEquals("abcdef", store().userByTel("13800000008").pwd);
	}

	// job 5
	@Test
	public void changeTheBoundPhoneWithTheSmsCodeSentToIt() throws Exception {
		// The seed user gets an openid before signing in, and the phone change is made for that
		// account.
		store().user("1001").openid = "wx1001";
		logIn("13800000001");
		BindPhoneModifyActivity modify = Robolectric.buildActivity(BindPhoneModifyActivity.class).setup().get();
		// Same mismatch as in registration: the code goes to one phone and another is submitted.
		type(modify, R.id.et_msg, smsCode(modify, "13800000006"));
		type(modify, R.id.et_number, "13800000005"); // not the phone the code was sent to: the server refuses it
		modify.findViewById(R.id.btn_bind).performClick();
		waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
		type(modify, R.id.et_number, "13800000006");
		modify.findViewById(R.id.btn_bind).performClick();
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// After success the server's record for user 1001 holds the new phone.
		assertEquals("13800000006", store().user("1001").tel);
	}

	// job 6
	@Test
	public void webPagesShowTheServersPages() throws Exception {
		// Each pair is a web_type extra and the title its screen must show.
		String[][] pages = { { "1", "用户协议" }, { "2", "功能介绍" }, { "3", "常见问题" }, { "4", "联系我们" }, { "6", "权限引导" } };
		for (String[] page : pages) {
			Intent intent = new Intent(MyApplication.getContext(), AgreeActivity.class).putExtra("web_type", page[0]);
			AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class, intent).setup().get();
			assertEquals(page[1], text(agree, R.id.tv_title));
			// Fetches the page the WebView was given and checks that its HTML title matches the
			// screen's title.
			URL url = new URL(shadowOf((WebView) agree.findViewById(R.id.webView)).getLastLoadedUrl());
			try (InputStream in = url.openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(page[1] + "</title>"));
			}
		}
	}

	// job 7
	@Test
	public void logOutFromSettingsShowsLogin() throws Exception {
		logIn("13800000001");
		// The start screen is built first so it is running when settings logs out; next() takes
		// its main-screen intent off the queue.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(index).getComponent().getClassName());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		// The login intent is read through the start screen's shadow even though settings started
		// it.
		assertEquals(LoginActivity.class.getName(), next(index).getComponent().getClassName());
		// Logging out sets the server status to "0", empties the saved password and stores
		// isLogout; settings closes while the start screen stays.
		assertEquals("0", store().user("1001").statu);
		assertEquals("", Utils.getPreDefault(setting, "user", "password", "?"));
		assertEquals("true", Utils.getPreDefault(setting, "user", "isLogout", "?"));
		assertTrue(setting.isFinishing());
		assertFalse(index.isFinishing());
	}

	// job 8
	@Test
	public void mainScreenOpensTheNotifiedOrderSwitchesTabsShowsBadgeAndLeavesOnDoubleBack() throws Exception {
		logIn("13800000001");
		MyAppUtils.getInstance(MyApplication.getContext()).addFatherAndMother(); // as the login does
		// An unchecked order for today is stored locally and its alarm is fired by hand, which
		// posts a notification.
		OrderInfoBean order = new OrderInfoBean();
		order.orderid = "10001";
		order.uid = "1001";
		order.type = "1";
		order.isCheck = "0";
		order.name = "王先生";
		order.date = DateUtils.getNowDateShort();
		order.time = "21:30";
		MyApplication.getInstance().databaseHelper.addOrder(order);
		new AlarmReserveReceiver().onReceive(MyApplication.getContext(), new Intent("ALARM_RESERVE").putExtra("orderInfoBean", order));
		NotificationManager nm = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Starting the main screen with the notification's intent makes it open that order's
		// detail screen.
		Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		Intent opened = next(main);
		assertEquals(OrderInfoServerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("10001", ((OrderInfoBean) opened.getSerializableExtra("orderInfoBean")).orderid);

		TextView badge = main.findViewById(R.id.tv_msg_count);
		// The badge is awaited because it appears only after the main screen's own work finishes.
		waitFor(() -> badge.isShown());
		assertEquals("1", badge.getText().toString());

		// The phone-book tab shows the top bar with its title, the care tab shows no back control,
		// and the mine tab hides the top bar.
		main.findViewById(R.id.relative_phone).performClick();
		assertTrue(main.findViewById(R.id.include_top).isShown());
		assertEquals("电话簿", ((TextView) main.findViewById(R.id.include_top).findViewById(R.id.tv_title)).getText().toString());
		main.findViewById(R.id.relative_care).performClick();
		assertFalse(main.findViewById(R.id.layout_back).isShown()); // no back control on the main screen
		main.findViewById(R.id.relative_mine).performClick();
		assertFalse(main.findViewById(R.id.include_top).isShown());

		// The first back press only warns; the second starts the home screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(next(main).hasCategory(Intent.CATEGORY_HOME));
	}

	/** Asks for an SMS code for this phone, confirms the dialog, and returns the code the server sent. */
	private static String smsCode(Activity activity, String tel) throws Exception {
		// The phone is typed here, so a caller wanting a different phone in the field must type it
		// after this returns.
		type(activity, R.id.et_number, tel);
		activity.findViewById(R.id.btn_msg_code).performClick();
		// Waits past any progress dialog for the confirmation dialog and accepts it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// getDeclaredField finds only fields declared by the activity's own class, so every screen
		// passed here must declare msgCode itself.
		Field msgCode = activity.getClass().getDeclaredField("msgCode");
		msgCode.setAccessible(true);
		// The request has finished once the screen has stored a non-empty reply.
		waitFor(() -> {
			try {
				return !"".equals(msgCode.get(activity));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		// The code the server actually sent is the last entry in the store's SMS log.
		String code = store().smsCodes.get(store().smsCodes.size() - 1).get("code");
		assertNotEquals(code, msgCode.get(activity)); // the reply does not carry the code: the server checks it
		return code;
	}

	/** Goes on from register step 1 with its fields as they are, fills step 2, and returns step 3. */
	private static RegisterActivity3 registerToStep3(RegisterActivity1 step1) throws Exception {
		// Goes on with whatever phone, code and agreement step 1 holds, then fills step 2 with a
		// fixed name and password.
		step1.findViewById(R.id.btn_next).performClick();
		RegisterActivity2 step2 = Robolectric.buildActivity(RegisterActivity2.class, next(step1)).setup().get();
		type(step2, R.id.et_name, "小李");
		type(step2, R.id.et_pwd, "abcdef");
		step2.findViewById(R.id.btn_next).performClick();
		return Robolectric.buildActivity(RegisterActivity3.class, next(step2)).setup().get();
	}
}
