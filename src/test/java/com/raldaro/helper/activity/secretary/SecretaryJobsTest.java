/*
 * Drives the secretary screens end to end under Robolectric: the birthday and note list, adding
 * and editing birthdays, the contact detail page, the birthday and note date pickers, merging
 * duplicate contacts, importing contacts, notes with alarms, bulk birthday management and alarm
 * settings. Each test logs in, seeds the shared MyApplication.databaseHelper, builds activities,
 * clicks their views, and hands result intents from one activity to the next with receiveResult.
 * It then checks toasts, stored rows, view texts and the alarms scheduled. Expected dates are
 * built from today through day(), so the same assertions hold on any run date. The helpers at the
 * bottom lay screens out at 480x800 so lists create their rows, drag wheels, and flatten visible
 * texts for comparison.
 */
package com.raldaro.helper.activity.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.activity.mine.SettingSecretAlarmActivity;
import com.raldaro.helper.adapter.CommunicationAdapter;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.view.LunarSolarConverter;
import com.raldaro.helper.view.ScrollerNumberPicker;
import com.raldaro.helper.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * logIn and bindAlarmService come from AppTestCase; every test calls logIn first, because the
 * screens and stored rows are tied to the current user.
 */
public class SecretaryJobsTest extends AppTestCase {

	// job 32
	@Test
	public void listGroupsDeletesAndAdds() throws Exception {
		// The note saved in addAndEditNote carries userid 1001 after this same login, which is why
		// seeded rows use 1001.
		logIn("13800000001");
		// The note falls three days ahead at 10:00, and the contact's solar birthday (type 1)
		// falls today, thirty years ago, so each lands in a different group.
		MyApplication.databaseHelper.saveOrUpdate(new SecretaryBean("1", "1001", day(0, 3), "买花", 0, "10:00", "0,0"));
		MyApplication.databaseHelper.saveContact(contact("王五", day(-30, 0), 1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relative_secretary).performClick();
		// Without a layout pass the ExpandableListView creates no child rows, and getChildAt would
		// return null.
		draw(main);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.userlistView);
		// Buttons are not collected. The header is followed by the contact row, where substring(5)
		// of "2024-03-05" gives "03/05". The week group follows, then the note row with its date
		// and time.
		assertEquals("[今天, 王五, " + day(0, 0).substring(5).replace('-', '/') + ", 今天生日, 一周内, 买花, " + day(0, 3) + " 10:00]",
				texts(list).toString());

		// Child 3 is the note row: child 0 is the today header, 1 the contact row and 2 the week
		// header. Idling lets the delete finish before the table is read.
		rowButton(list, 3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MyApplication.databaseHelper.getDb().findAll(SecretaryBean.class).size());
		rowButton(list, 1).performClick();
		draw(main);
		// Deleting a birthday row keeps the contact and resets its datetype to 0, so the list
		// empties while the table still holds one contact.
		assertEquals(0, MyApplication.databaseHelper.getDb().findAll(SystemContactBean.class).get(0).getDatetype());
		assertEquals("[]", texts(list).toString());

		main.findViewById(R.id.tv_add).performClick();
		// The add button opens a popup rather than an activity, so the popup's own button is
		// clicked to reach the birthday screen.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_birth).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddBirthdayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
	}

	// job 33
	@Test
	public void addAndEditBirthday() throws Exception {
		logIn("13800000001");
		AddBirthdayActivity add = Robolectric.buildActivity(AddBirthdayActivity.class, new Intent().putExtra("type", 2)).setup().get();
		type(add, R.id.contactName, "张三");
		type(add, R.id.edphone, "13900000001");
		add.findViewById(R.id.tv_right).performClick();
		// Saving with a name and phone but no birthday is refused with this toast.
		assertEquals("请设置生日", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.addbirthday).performClick();
		// The picker is started for a result; building it from the same intent lets its result be
		// fed back by hand at 108.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		BirthSettingActivity setting = Robolectric.buildActivity(BirthSettingActivity.class, pick).setup().get();
		draw(setting);
		setting.findViewById(R.id.lunarcalendar).performClick();
		draw(setting);
		// After switching to lunar, dragging the year wheel 30 rows earlier picks the lunar year
		// thirty years before this one.
		drag(setting.findViewById(R.id.year), 30);
		setting.findViewById(R.id.btn_confirm).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		add.findViewById(R.id.tv_right).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		SystemContactBean saved = MyApplication.databaseHelper.getDb().findAll(SystemContactBean.class).get(0);
		// The stored timebucket starts with the lunar year, so the expected year is today's lunar
		// year minus 30. Datetype 2 marks a lunar birthday.
		int lunarYear = LunarSolarConverter.SolarToLunar(DateUtils.toSolar(day(0, 0))).lunarYear - 30;
		assertEquals("张三 13900000001 2 " + lunarYear, saved.getDesplayName() + " " + saved.getPhoneNum() + " " + saved.getDatetype() + " " + saved.getTimebucket().substring(0, 4));
		assertEquals("农历 " + DateUtils.FormatToLunarCalendar(saved.getTimebucket()), text(add, R.id.addbirthday));

		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("bean", saved)).setup().get();
		detail.findViewById(R.id.tv_right).performClick();
		Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		EditBirthdayActivity edit = Robolectric.buildActivity(EditBirthdayActivity.class, editIntent).setup().get();
		type(edit, R.id.contactName, "张三丰");
		edit.findViewById(R.id.tv_right).performClick();
		// The edit screen returns 52142 on save; passing the same code back to the detail screen
		// makes it show the new name, which is also written to the table.
		assertEquals(52142, shadowOf(edit).getResultCode());
		shadowOf(detail).receiveResult(editIntent, 52142, shadowOf(edit).getResultIntent());
		assertEquals("张三丰", text(detail, R.id.contactName));
		assertEquals("张三丰", MyApplication.databaseHelper.getDb().findAll(SystemContactBean.class).get(0).getDesplayName());
	}

	// job 34
	@Test
	public void contactDetailShowsBirthday() throws Exception {
		logIn("13800000001");
		// The solar birthday falls five days from now, thirty years ago, so the age line reads 30
		// and the countdown reads 5 days.
		SystemContactBean solar = contact("王五", day(-30, 5), 1);
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("bean", solar)).setup().get();
		// The zodiac animal is year mod 12 indexed into this string, which starts at monkey; for
		// example 1994 % 12 = 2 gives 狗 and 1990 % 12 = 10 gives 马.
		String animal = String.valueOf("猴鸡狗猪鼠牛虎兔龙蛇马羊".charAt(Integer.parseInt(solar.getTimebucket().substring(0, 4)) % 12));
		assertEquals(solar.getTimebucket(), text(detail, R.id.birthday));
		// The label is the animal, a spaced bar, and a two-character star sign ending in 座.
		assertTrue(text(detail, R.id.birthdayLabel).matches(animal + "   \\|   ..座"));
		assertTrue(text(detail, R.id.birthdaydaitel).startsWith(solar.getTimebucket() + "   |   星期"));
		// contact() sets sex 1, which the page shows as 先生.
		assertEquals("距离30岁生日 5天 先生", text(detail, R.id.birthdayage) + " " + text(detail, R.id.birthdaynum) + " " + text(detail, R.id.contactSex));
		((ViewGroup) detail.findViewById(R.id.llEdit)).getChildAt(0).findViewById(R.id.phonenum).performClick();
		// The phone row dials the contact's number through a tel: URI; every contact from
		// contact() has this number.
		assertEquals("tel:13900000009", shadowOf(detail).getNextStartedActivity().getDataString());

		SystemContactBean lunar = contact("赵六", "1990-05-10", 2);
		lunar.setSex(2);
		detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("bean", lunar)).setup().get();
		// The lunar date 1990-5-10 is solar 1990-6-2, as birthSettingPickerKeepsDates shows, so
		// the sign is Gemini; sex 2 shows as 女士.
		assertEquals("1990年五月初十 马   |   双子座 女士", text(detail, R.id.birthday) + " " + text(detail, R.id.birthdayLabel) + " " + text(detail, R.id.contactSex));

		detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("bean", contact("孙七", null, 0))).setup().get();
		// With a null birthday, both the date and the countdown ask the user to set one.
		assertEquals("请设置生日 请设置生日", text(detail, R.id.birthday) + " " + text(detail, R.id.birthdaynum));
	}

	// job 33: the birthday picker keeps the stored day, switches back from a stored lunar date, and
	// takes the lunar year of the picked solar date
	@Test
	public void birthSettingPickerKeepsDates() throws Exception {
		logIn("13800000001");
		BirthSettingActivity setting = birthSetting(1, DateUtils.toSolar("2000-01-31"), null);
		// The day wheel keeps the stored 31st; January has 31 days, so the stored value stays in
		// range.
		assertEquals("31日", ((ScrollerNumberPicker) setting.findViewById(R.id.day)).getSelectedText());

		Lunar stored = DateUtils.toLunar("1990-5-10");
		// The picker opens in lunar mode (type 2) on 1990-5-10 and is switched to solar before
		// confirming.
		setting = birthSetting(2, LunarSolarConverter.LunarToSolar(stored), stored);
		setting.findViewById(R.id.gregoriancalendar).performClick();
		draw(setting);
		setting.findViewById(R.id.btn_confirm).performClick();
		Bundle result = shadowOf(setting).getResultIntent().getBundleExtra("bundle");
		Solar solar = (Solar) result.getSerializable("solar");
		// Switching back to solar returns type 1 and the matching solar date 1990-6-2.
		assertEquals("1 1990-6-2", result.getInt("type") + " " + solar.solarYear + "-" + solar.solarMonth + "-" + solar.solarDay);

		setting = birthSetting(0, null, null);
		drag(setting.findViewById(R.id.year), 30);
		setting.findViewById(R.id.lunarcalendar).performClick();
		draw(setting);
		setting.findViewById(R.id.btn_confirm).performClick();
		result = shadowOf(setting).getResultIntent().getBundleExtra("bundle");
		// With no stored date, the wheel drag and the switch to lunar still yield a solar year
		// thirty years back.
		assertEquals(Integer.parseInt(day(-30, 0).substring(0, 4)), ((Solar) result.getSerializable("solar")).solarYear);
	}

	/**
	 * Opens the birthday picker with the given type and dates and draws it once so its wheels are
	 * laid out.
	 */
	private static BirthSettingActivity birthSetting(int type, Solar solar, Lunar lunar) {
		Bundle bundle = new Bundle();
		bundle.putInt("birthdayType", type);
		bundle.putSerializable("solar", solar);
		// The lunar value is taken as given, derived from the solar date when only that is given,
		// or left null when neither is given; (2, solar, stored) passes stored and (1, solar,
		// null) passes SolarToLunar(solar).
		bundle.putSerializable("lunar", lunar != null || solar == null ? lunar : LunarSolarConverter.SolarToLunar(solar));
		BirthSettingActivity setting = Robolectric.buildActivity(BirthSettingActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		draw(setting);
		return setting;
	}

	// job 25 (merge duplicate contacts): a value is ticked only when the kept contact holds it
	@Test
	public void partyTicksKeptValue() throws Exception {
		logIn("13800000001");
		// Two contacts share the name the merge screen is opened with; only the second has a mail
		// address.
		MyApplication.databaseHelper.saveContact(contact("吴一", null, 0));
		SystemContactBean second = contact("吴一", null, 0);
		second.setMail("wu1@example.com");
		MyApplication.databaseHelper.saveContact(second);
		PartyActivity merge = Robolectric.buildActivity(PartyActivity.class, new Intent().putExtra("username", "吴一")).setup().get();
		draw(merge);
		// The first contact has no mail, so the row showing the second contact's mail starts
		// unticked; one click ticks it.
		assertEquals(false, tick(merge, "wu1@example.com").isChecked());
		tick(merge, "wu1@example.com").performClick();
		draw(merge);
		assertEquals(true, tick(merge, "wu1@example.com").isChecked());
	}

	/** The check box beside the row showing that text. */
	private static CheckBox tick(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (CheckBox) ((View) found.get(0).getParent()).findViewById(R.id.selectpic);
	}

	// job 39: the 未设生日 tab lists the contacts without a birthday; a longer list set later binds
	@Test
	public void importListsContactsWithoutBirthday() throws Exception {
		logIn("13800000001");
		MyApplication.databaseHelper.saveContact(contact("张三", null, 0));
		MyApplication.databaseHelper.saveContact(contact("王五", day(-30, 3), 1));
		ImportCommunicationActivity importing = Robolectric.buildActivity(ImportCommunicationActivity.class).setup().get();
		importing.findViewById(R.id.tab_notbirthday).performClick();
		// Idling lets the tab's fragment transaction run, so the page exists before the container
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// the 未设生日 page is the first one added to the container
		ListView list = (ListView) ((ViewGroup) importing.findViewById(R.id.rl_fgmanager)).getChildAt(0).findViewById(R.id.lv_maillist);
		// Only the contact with datetype 0 is listed; the one with a birthday is left out.
		assertEquals(1, list.getAdapter().getCount());
		CommunicationAdapter adapter = (CommunicationAdapter) list.getAdapter();
		// Swapping in both stored contacts makes position 1 valid; getView binds it with its box
		// unticked.
		adapter.setContactBeans(MyApplication.databaseHelper.findAll(SystemContactBean.class));
		assertEquals(false, ((CheckBox) adapter.getView(1, null, list).findViewById(R.id.select)).isChecked());
	}

	// job 35
	@Test
	public void addAndEditNote() throws Exception {
		logIn("13800000001");
		// alarms() binds the alarm service before the activity exists, so saving can schedule
		// through it.
		ShadowAlarmManager alarms = alarms();
		NewAddLableActivity add = Robolectric.buildActivity(NewAddLableActivity.class).setup().get();
		add.findViewById(R.id.btn_save).performClick();
		// Saving with empty content is refused with this toast.
		assertEquals("请输入标签内容", ShadowToast.getTextOfLatestToast());

		type(add, R.id.label_content, "订蛋糕");
		add.findViewById(R.id.relative_date).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String tomorrow = day(0, 1);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(Integer.parseInt(tomorrow.substring(0, 4)), Integer.parseInt(tomorrow.substring(5, 7)) - 1, Integer.parseInt(tomorrow.substring(8)));
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(9);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		add.findViewById(R.id.repetitiondays).performClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Idling lets the wheel dialog lay out its rows, so the row height used below is not zero.
		shadowOf(Looper.getMainLooper()).idle();
		WheelView wheel = (WheelView) dialog.getWindow().findViewById(R.id.wheelView_day);
		// Scrolling by two row heights moves the selection two rows; startScrollerTask and the 500
		// ms idle let the wheel settle on it, and the note later stores 2.
		wheel.scrollTo(0, 2 * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		wheel.startScrollerTask();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		dialog.getWindow().findViewById(R.id.btn_confirm).performClick();
		add.findViewById(R.id.reminddays).performClick();
		// Item 5 of the first reminder list and item 2 of the second are saved as "5,2" and shown
		// as 1小时前 and 10分钟前.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		add.findViewById(R.id.secondtime).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		add.findViewById(R.id.btn_save).performClick();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		SecretaryBean note = MyApplication.databaseHelper.getDb().findAll(SecretaryBean.class).get(0);
		assertEquals("订蛋糕 " + tomorrow + " 09:30 2 5,2 1001", note.getContent() + " " + note.getTimebucket() + " " + note.getDatetime()
				+ " " + note.getRepetitiondays() + " " + note.getAheadoftime() + " " + note.getUserid());
		// three days, each at 09:30, an hour and ten minutes before
		assertEquals(9, alarms.getScheduledAlarms().size());

		// Passing the saved bean puts the screen in edit mode and fills the fields back from it.
		NewAddLableActivity edit = Robolectric.buildActivity(NewAddLableActivity.class, new Intent().putExtra("bean", note)).setup().get();
		assertEquals("编辑便签 2天 1小时前 10分钟前", text(edit, R.id.tv_title) + " " + text(edit, R.id.repetitiondays) + " "
				+ text(edit, R.id.reminddays) + " " + text(edit, R.id.secondtime));
	}

	// job 36
	@Test
	public void manageBirthdaysDeleteAndConvert() throws Exception {
		logIn("13800000001");
		MyApplication.databaseHelper.saveContact(contact("王五", day(-30, 3), 1));
		MyApplication.databaseHelper.saveContact(contact("赵六", "1990-06-02", 1));
		SecretaryManageActivity manage = Robolectric.buildActivity(SecretaryManageActivity.class).setup().get();
		// The delete entry and the conversion entry open the same WarnBirthdayActivity, which
		// shows a different title for each.
		manage.findViewById(R.id.rl_delbirthday).performClick();
		WarnBirthdayActivity warn = Robolectric.buildActivity(WarnBirthdayActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("删除生日", text(warn, R.id.tv_title));
		draw(warn);
		ExpandableListView list = (ExpandableListView) warn.findViewById(R.id.userlistView);
		// Only rows already laid out by draw are searched; the row holding the name is clicked to
		// select it.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("王五")) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		warn.findViewById(R.id.tvDelete).performClick();
		// The first item of the confirm dialog carries out the action.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_first).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deletion resets the selected contact's datetype to 0 and keeps the row; rows() prints a
		// date only for type 2.
		assertEquals("王五 0 赵六 1 ", rows());

		manage.findViewById(R.id.rl_calendar).performClick();
		warn = Robolectric.buildActivity(WarnBirthdayActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		assertEquals("公农历转换", text(warn, R.id.tv_title));
		((ViewGroup) warn.findViewById(R.id.tvCalendar).getParent()).findViewById(R.id.select).performClick();
		warn.findViewById(R.id.tvCalendar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_first).performClick();
		assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
		// The solar date 1990-06-02 becomes the lunar date 1990-05-10 with type 2; the contact
		// with type 0 is left unchanged.
		assertEquals("王五 0 赵六 2 1990-05-10", rows().trim());
	}

	// job 37
	@Test
	public void birthdayAlarmSettings() throws Exception {
		logIn("13800000001");
		ShadowAlarmManager alarms = alarms();
		// The birthday falls tomorrow, so the saved settings schedule alarms for it.
		MyApplication.databaseHelper.saveContact(contact("王五", day(-30, 1), 1));
		SecretaryManageActivity manage = Robolectric.buildActivity(SecretaryManageActivity.class).setup().get();
		manage.findViewById(R.id.ll_screct_alarm).performClick();
		SettingSecretAlarmActivity setting = Robolectric.buildActivity(SettingSecretAlarmActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
		// The first time is set through the fixed field (23:59); the loop adds four more rows, at
		// 23:51 to 23:54.
		setting.findViewById(R.id.et_time).performClick();
		pickTime(59);
		for (int i = 1; i <= 4; i++) {
			setting.findViewById(R.id.btn_add_alarm).performClick();
			pickTime(50 + i);
		}
		setting.findViewById(R.id.btn_add_alarm).performClick();
		// A sixth time is refused, so five is the limit.
		assertEquals("最多5条", ShadowToast.getTextOfLatestToast());
		ViewGroup added = (ViewGroup) setting.findViewById(R.id.linear_add);
		// Removing the last added row drops 23:54 and leaves four times.
		added.getChildAt(added.getChildCount() - 1).findViewById(R.id.btn_delete).performClick();
		((CheckBox) setting.findViewById(R.id.cb_1)).setChecked(true);
		((CheckBox) setting.findViewById(R.id.cb_2)).setChecked(false);
		setting.findViewById(R.id.tv_right).performClick();

		// The times are saved comma-joined in the order they were entered, and the two boxes are
		// saved as 0 and 1.
		assertEquals("23:59,23:51,23:52,23:53 0 1", Utils.getPreDefault(setting, "setting_secret", "record", "") + " "
				+ Utils.getPreDefault(setting, "setting_secret", "remind_days", "") + " " + Utils.getPreDefault(setting, "setting_secret", "cb_remind", ""));
		// tomorrow's birthday, on the day itself, at the four times
		assertEquals(4, alarms.getScheduledAlarms().size());
		// Saving closes the screen.
		assertTrue(setting.isFinishing());
	}

	// job 35: the note date helper opened on a lunar date switches back to solar
	@Test
	public void lableSettingSwitchesBackToSolar() throws Exception {
		logIn("13800000001");
		Lunar stored = DateUtils.toLunar("1990-5-10");
		Bundle bundle = new Bundle();
		// This screen reads its mode from "type", whereas the birthday picker reads
		// "birthdayType".
		bundle.putInt("type", 2);
		bundle.putSerializable("lunar", stored);
		bundle.putSerializable("solar", LunarSolarConverter.LunarToSolar(stored));
		LableSettingActivity setting = Robolectric.buildActivity(LableSettingActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		draw(setting);
		setting.findViewById(R.id.gregoriancalendar).performClick();
		draw(setting);
		setting.findViewById(R.id.tv_right).performClick();
		// Switching to solar before confirming returns type 1.
		assertEquals(1, shadowOf(setting).getResultIntent().getBundleExtra("bundle").getInt("type"));
	}

	/** Sets the open time picker to 23:minute and confirms. */
	private static void pickTime(int minute) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((TimePicker) dialog.findViewById(R.id.timepicker)).setHour(23);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setMinute(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any work posted by the dialog's confirm run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Name, birthday type and, when set, the date of each stored contact. */
	private static String rows() throws Exception {
		String out = "";
		for (SystemContactBean bean : MyApplication.databaseHelper.getDb().findAll(SystemContactBean.class)) {
			out += bean.getDesplayName() + " " + bean.getDatetype() + " " + (bean.getDatetype() == 2 ? bean.getTimebucket() : "");
		}
		return out;
	}

	/** Lets bindService reach the real AlarmReserveService; returns the alarms it schedules. */
	private static ShadowAlarmManager alarms() {
		bindAlarmService();
		return shadowOf((AlarmManager) MyApplication.getContext().getSystemService(Context.ALARM_SERVICE));
	}

	/** Lays the screen out and draws it once, as the device does when it shows it. */
	private static void draw(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel down slowly by that many rows (earlier values). */
	private static void drag(View wheel, int rows) {
		float y = 10 + rows * wheel.getHeight() / 7f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** yyyy-MM-dd that many years and days from today. */
	private static String day(int years, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * All these contacts share one phone number, userid 1001 and sex 1; the birthday may be null,
	 * as for contacts without one.
	 */
	private static SystemContactBean contact(String name, String birthday, int datetype) {
		SystemContactBean bean = new SystemContactBean();
		bean.setDesplayName(name);
		bean.setPhoneNum("13900000009");
		bean.setUserid(1001);
		bean.setSex(1);
		bean.setDatetype(datetype);
		bean.setTimebucket(birthday);
		return bean;
	}

	/**
	 * The position counts the list's current child views, which include group headers, not adapter
	 * items; a row without a delete button makes the click throw.
	 */
	private static View rowButton(ExpandableListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.btn_delete);
	}

	/** The visible texts of the list, row by row. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	/**
	 * Walks the tree depth first and skips hidden subtrees, Button and its subclasses such as
	 * CheckBox, and empty texts, so only labels remain in screen order.
	 */
	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
