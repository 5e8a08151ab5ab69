/*
 * Robolectric tests that drive the settings screens reached from the mine tab by clicking views,
 * then check toasts, dialogs, started activities, shared preferences and the test store. Each test
 * logs in first, then builds or starts activities in the order a user reaches them. Clicks that
 * post work are followed by idling the main looper or by waitFor, because their results appear
 * only after queued tasks run. The password test also checks that the screens it passed through
 * are finishing once the user confirms the re-login dialog.
 */
package com.raldaro.helper.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.LoginActivity;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingJobsTest extends AppTestCase {

	// job 48
	@Test
	public void modifyPassword() throws Exception {
		logIn("13800000001");
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// IndexActivity hands over to its next screen asynchronously, so the test polls until a
		// start intent is queued before start follows it.
		waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
		MainActivity main = start(index, MainActivity.class);
		main.findViewById(R.id.relative_mine).performClick();
		// The tab switch is posted, so the looper is idled before the mine page's views are
		// searched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.id_content);
		// The setting row is looked up in the last child of id_content, the page the tab click
		// added.
		content.getChildAt(content.getChildCount() - 1).findViewById(R.id.relative_setting).performClick();
		Activity setting = start(main, SettingActivity.class);
		setting.findViewById(R.id.relative_modify_pwd2).performClick();
		Activity pwd = start(setting, ModefyPwdActivity.class);
		EditText old = (EditText) pwd.findViewById(R.id.et_old);
		old.setText("654321");
		type(pwd, R.id.et_new1, "abcdef");
		type(pwd, R.id.et_new2, "abcdeg");
		// The mismatch check is asserted at once without waiting, so it must run synchronously on
		// the click.
		pwd.findViewById(R.id.btn_comfirm).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_new2, "abcdef");
		pwd.findViewById(R.id.btn_comfirm).performClick();
		// The wrong-old-password result arrives asynchronously, so it is polled for rather than
		// asserted directly.
		waitFor(() -> "旧密码不对".equals(ShadowToast.getTextOfLatestToast()));

		// Both new fields still hold "abcdef" from the step above, so only the old password
		// changes here.
		old.setText("123456");
		pwd.findViewById(R.id.btn_comfirm).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您是否重新登录？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The test store holds the new password for user 1001 by the time the re-login dialog
		// shows.
		assertEquals("abcdef", store().user("1001").pwd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric keeps one queue of started activities, so index's shadow also sees the
		// LoginActivity start made after the dialog's positive button.
		assertEquals(LoginActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing() && setting.isFinishing() && pwd.isFinishing());
		// The default "x" tells a missing key apart from a stored empty string, so this proves the
		// saved password was cleared rather than never written.
		assertEquals("", Utils.getPreDefault(index, "user", "password", "x"));
	}

	// job 49
	@Test
	public void soundVibrateAndAutoSettings() {
		logIn("13800000001");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int[] boxes = { R.id.cb_voice, R.id.cb_shake, R.id.cb_auto };
		String[] keys = { "voice_check", "shake_check", "auto_check" };
		// Each box must start checked, and one click must write "0" under its key in the "setting"
		// preferences. The default "1" makes the check fail if the key is missing.
		for (int i = 0; i < 3; i++) {
			CheckBox box = (CheckBox) setting.findViewById(boxes[i]);
			assertTrue(box.isChecked());
			box.performClick();
			assertEquals("0", Utils.getPreDefault(setting, "setting", keys[i], "1"));
		}
		// A fresh SettingActivity shows voice unchecked, so the state is read back from the
		// preferences on start.
		Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());
	}

	// job 50
	@Test
	public void orderAlarmSettings() {
		logIn("13800000001");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		bindAlarmService();
		setting.findViewById(R.id.relative_alarm_order).performClick();
		Activity alarm = start(setting, SettingOrderAlarmActivity.class);
		// Six minutes are picked, but the expected record holds five with 10 first and no 60. So
		// picking 10 meets an entry already there, and linear_add ends with four rows.
		int[] minutes = { 30, 10, 20, 40, 50, 60 };
		for (int m : minutes) {
			alarm.findViewById(R.id.btn_add_alarm).performClick();
			// Item m - 1 is clicked for minute m, so picking 30 clicks item 29.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(m - 1);
			if (m == 10) {
				assertEquals("已经存在相同的时间", ShadowToast.getTextOfLatestToast());
			}
		}
		assertEquals(4, ((ViewGroup) alarm.findViewById(R.id.linear_add)).getChildCount());
		shadowOf(Looper.getMainLooper()).idle();
		// tv_right saves the list and closes the screen.
		alarm.findViewById(R.id.tv_right).performClick();
		assertTrue(alarm.isFinishing());
		// The stored record keeps insertion order after the leading 10, not sorted order: 30 comes
		// before 20.
		assertEquals("10,30,20,40,50", Utils.getPreDefault(alarm, "setting_order", "record", ""));
		assertEquals("1", Utils.getPreDefault(alarm, "setting_order", "cb_remind", ""));
	}
}
