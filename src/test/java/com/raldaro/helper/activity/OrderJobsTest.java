/*
 * Runs the order-tab jobs in Robolectric, from browsing bookings by day to the performance
 * screens. Each test logs in, starts the alarm service's command and opens MainActivity. It then
 * clicks views inside the "serverFragment" or "localFragment" tab and opens each next screen from
 * the intent its caller started. Checks cover toasts, view text, the backend Store's records and
 * the app's local database, all shared across steps. Server rows exist only after refreshed() has
 * pulled the list down and the three orders reached the database, so that call comes before any
 * read of server rows.
 */
package com.raldaro.helper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldaro.backend.Store;
import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.mine.PerformanLocalActivity;
import com.raldaro.helper.activity.mine.PerformanceActivity;
import com.raldaro.helper.activity.mine.PerformanceSerchActivity;
import com.raldaro.helper.bean.OrderDateBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.view.HorizontalListView;
import com.raldaro.helper.view.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import uk.co.senab.photoview.PhotoView;

/** Jobs 9-16: the order tab, its screens and the performance figures, through MainActivity and the server stand-in. */
public class OrderJobsTest extends AppTestCase {

	/** Starts a screen with the intent its caller made. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume so its views can be found at
		// once; the intent comes from the caller's shadow, so any extras the caller added reach
		// the new screen.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private MainActivity main() {
		// The account most tests act as; tests that need another number call main(tel) or logIn
		// directly.
		return main("13800000001");
	}

	private MainActivity main(String tel) {
		// The login comes first so the screens opened afterwards find a signed-in user.
		logIn(tel);
		// startCommand(0, 1) passes flags 0 and start id 1, so the service's start command has run
		// before the main screen opens.
		bindAlarmService().startCommand(0, 1);
		return open(MainActivity.class, null);
	}

	private static View tab(MainActivity a, String tag) {
		// If no fragment carries the tag, findFragmentByTag gives null and getView throws, failing
		// the test at this point.
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static ListView list(MainActivity a, String tag) {
		// Both tabs use the same id lv_info for their list, so the search starts from the tab's
		// own root to get the right one.
		return (ListView) tab(a, tag).findViewById(R.id.lv_info);
	}

	/** Picks a day (0 = today) on the list's date strip; returns the list. */
	private static ListView day(MainActivity a, String tag, int day) {
		((HorizontalListView) tab(a, tag).findViewById(R.id.lv_date)).performItemClick(null, day, day);
		// Position and id are both the day index. The list is read after the click, so its adapter
		// already holds that day's rows.
		return list(a, tag);
	}

	/** Pulls the server list down and waits until OrderColl's orders are stored; returns the list. */
	private static ListView refreshed(MainActivity a) throws Exception {
		// waitFor polls until the database holds exactly three orders for "1001" and "1"; only
		// then is the server list filled.
		pullDown(tab(a, "serverFragment").findViewById(R.id.refresh_view));
		waitFor(() -> MyApplication.getInstance().databaseHelper.getAllOrder("1001", "1").size() == 3);
		return list(a, "serverFragment");
	}

	/** The text a view of the list's first row shows. */
	private static String rowText(ListView lv, int id) {
		// getView with a null convertView inflates a fresh row 0, so the text reflects the
		// adapter's data at call time.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(id)).getText().toString();
	}

	@Test
	public void browseBookingsByDay() throws Exception { // job 9
		store().order("10001").room = null; // the server leaves out the room of a booking with a seat
		MainActivity a = main();
		HorizontalListView strip = (HorizontalListView) tab(a, "serverFragment").findViewById(R.id.lv_date);
		// The date strip offers 15 days.
		assertEquals(15, strip.getAdapter().getCount());
		// Only the form of the first day's lunar label is checked: one character from 初十廿三
		// followed by one from 一 to 十.
		assertTrue(((OrderDateBean) strip.getAdapter().getItem(0)).lunar.matches("[初十廿三][一二三四五六七八九十]"));
		ListView lv = refreshed(a);
		assertEquals("10001", ((OrderInfoBean) lv.getAdapter().getItem(0)).orderid);
		assertEquals("K02", rowText(lv, R.id.tv_seat));
		// Picking day 1 moves the list to the next day, whose first row is 10002.
		assertEquals("10002", ((OrderInfoBean) day(a, "serverFragment", 1).getAdapter().getItem(0)).orderid);
		// After the pick, the header date text carries a weekday marker.
		assertTrue(((TextView) tab(a, "serverFragment").findViewById(R.id.tv_date)).getText().toString().contains("周"));
	}

	@Test
	public void handleServerOrder() throws Exception { // job 13
		MainActivity a = main();
		ListView lv = refreshed(a);
		clickRow(lv, R.id.linear_info);
		// The row click does not open the detail itself; the test builds it from the intent
		// MainActivity started.
		OrderInfoServerActivity detail = open(OrderInfoServerActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("K02", text(detail, R.id.tv_seat));
		assertEquals("12支", text(detail, R.id.tv_drink_count_all));
		assertEquals("1份", text(detail, R.id.tv_snack_count_all));
		detail.findViewById(R.id.btn_confirm).performClick();
		// Confirming closes the detail once the server has answered, so the toast and Store checks
		// wait for that.
		waitFor(() -> detail.isFinishing());
		assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1001", store().order("10001").confirmedBy);
		// lv is the same ListView; a fresh row for the now-confirmed order only shows a toast
		// instead of confirming again.
		clickRow(lv, R.id.btn_operate);
		assertEquals("该订单已确认", ShadowToast.getTextOfLatestToast());

		day(a, "serverFragment", 1);
		clickRow(lv, R.id.linear_info);
		OrderInfoServerActivity second = open(OrderInfoServerActivity.class, shadowOf(a).getNextStartedActivity());
		second.findViewById(R.id.btn_sendManager).performClick();
		waitFor(() -> second.isFinishing());
		assertEquals("该订单已发送上级", ShadowToast.getTextOfLatestToast());
		// Sending to the superior moves the order to uid 1002 and drops it from this user's local
		// database.
		assertEquals("1002", store().order("10002").uid);
		assertEquals(null, MyApplication.getInstance().databaseHelper.findOrderByOrderid("10002"));

		day(a, "serverFragment", 3);
		// A long press on the row opens the delete dialog; its positive button deletes.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.linear_info).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Deletion marks the order with this user in deletedBy and removes it locally.
		assertTrue(store().order("10003").deletedBy.contains("1001"));
		assertEquals(null, MyApplication.getInstance().databaseHelper.findOrderByOrderid("10003"));
	}

	/** Turns a wheel of the time picker to a row and lets it stop there. */
	private static void turn(AlertDialog d, int id, int row) {
		WheelView w = (WheelView) d.getWindow().findViewById(id);
		// The wheel scrolls by row times the height of one item. With items h pixels tall, row 21
		// scrolls to 21h. A zero height would leave every wheel at row 0.
		w.scrollTo(0, row * ((ViewGroup) w.getChildAt(0)).getChildAt(0).getHeight());
		// startScrollerTask and the 500 ms idle let the wheel settle on the row it was scrolled
		// to.
		w.startScrollerTask();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Picks the arrival time: the day (0 = today) and the hour; then waits for GetInfor. */
	private static void pickArrival(Activity a, int day, int hour) throws Exception {
		a.findViewById(R.id.et_cometime).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Idling after the dialog shows lays out the wheels, so turn() reads a real item height.
		shadowOf(Looper.getMainLooper()).idle();
		turn(d, R.id.wheelView_day, day);
		turn(d, R.id.wheelView_hour, hour);
		d.getWindow().findViewById(R.id.btn_confirm).performClick();
		// The wait ends once the latest dialog is no longer a showing ProgressDialog, that is,
		// after the request made on confirm has returned.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addTableBooking() throws Exception { // job 10
		MainActivity a = main();
		a.findViewById(R.id.tv_add_order).performClick();
		AddTableActivity add = open(AddTableActivity.class, shadowOf(a).getNextStartedActivity());
		PhotoView map = (PhotoView) add.findViewById(R.id.img_map);
		Drawable placeholder = map.getDrawable();
		// Noon tomorrow is outside the opening hours: a toast appears and the time field stays
		// empty.
		pickArrival(add, 1, 12);
		assertEquals("我们的营业时间是19:00-08:00", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(add, R.id.et_cometime));
		pickArrival(add, 1, 21);
		assertTrue(text(add, R.id.et_cometime).contains("21:"));
		// The seat map replaces its placeholder drawable only after a valid time has been
		// accepted.
		waitFor(() -> map.getDrawable() != placeholder);
		add.findViewById(R.id.et_seat).performClick();
		AlertDialog seats = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(7, seats.getListView().getCount()); // K05 is booked tomorrow (10004)
		shadowOf(seats.getListView()).performItemClick(0);
		assertEquals("K01", text(add, R.id.et_seat));
		type(add, R.id.et_name, "周先生");
		type(add, R.id.et_phone, "13900000009");
		// The competing booking matches the chosen bar, date and seat, so the server refuses the
		// send that follows.
		Store.Order other = new Store.Order();
		other.bar = "星光酒吧";
		other.date = LocalDate.now().plusDays(1).toString();
		other.seat = "K01";
		store().assignOrder(other); // someone else takes K01 meanwhile
		add.findViewById(R.id.tv_right).performClick();
		// The negative button goes on with sending here, as the refusal toast and, later, the
		// finish show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "此订台已经被别人选过".equals(ShadowToast.getTextOfLatestToast()));
		add.findViewById(R.id.et_seat).performClick();
		// Item 1 is K02, which is what the saved booking holds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
		add.findViewById(R.id.tv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> add.isFinishing());
		// The new booking lands in the local list on tomorrow's page.
		OrderInfoBean saved = localRow(a, 1);
		assertEquals("K02", saved.seat);
		assertEquals("周先生", store().order(saved.orderid).name);
	}

	/** The first row of the local list on the strip's day (0 = today). */
	private static OrderInfoBean localRow(MainActivity a, int day) {
		// tv_order_list_other switches MainActivity to the local tab before the day is picked
		// there.
		a.findViewById(R.id.tv_order_list_other).performClick();
		return (OrderInfoBean) day(a, "localFragment", day).getAdapter().getItem(0);
	}

	@Test
	public void addTableBookingFreeText() throws Exception { // job 10, a user bound to no bar, address book empty at start-up
		logIn("13800000003");
		bindAlarmService().startCommand(0, 1);
		// MainActivity is opened with the intent IndexActivity started at launch, so start-up runs
		// through the index screen.
		MainActivity a = open(MainActivity.class, next(Robolectric.buildActivity(IndexActivity.class).setup().get()));
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, null); // no call-log permission either: the query answers null
		a.findViewById(R.id.tv_add_order).performClick();
		AddTableActivity add = open(AddTableActivity.class, shadowOf(a).getNextStartedActivity());
		// For this user the date strip's two-day pick at noon passes, and the seat is typed freely
		// instead of chosen.
		pickArrival(add, 2, 12);
		type(add, R.id.et_phone, "13900000009");
		type(add, R.id.et_seat, "靠窗");
		add.findViewById(R.id.tv_right).performClick();
		// With the name empty, the send is refused before any request.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_name, "周先生");
		add.findViewById(R.id.tv_right).performClick(); // no contacts permission: sent without asking to save the contact
		waitFor(() -> add.isFinishing());
		// The seat text is stored on the server as typed.
		assertEquals("靠窗", store().order(localRow(a, 2).orderid).seat);
	}

	/** The booking 10004 that the user made earlier (job 10), as the app stored it. */
	private static void madeEarlier() throws Exception {
		// The Store order goes through JSON into OrderInfoBean, so only fields whose names match
		// in both classes carry over.
		OrderInfoBean b = new Gson().fromJson(new Gson().toJson(store().order("10004")), OrderInfoBean.class);
		MyApplication.getInstance().databaseHelper.addOrder(b.mySave(b));
	}

	/** Clicks a view of the list's first row. */
	private static void clickRow(ListView lv, int id) {
		// A fresh row view each time, so its click listeners match the adapter's current data.
		lv.getAdapter().getView(0, null, lv).findViewById(id).performClick();
	}

	@Test
	public void modifyLocalBooking() throws Exception { // job 11
		madeEarlier();
		MainActivity a = main();
		// Called only to switch to the local tab and tomorrow's page, where 10004 sits.
		localRow(a, 1);
		clickRow(list(a, "localFragment"), R.id.linear_info);
		PerformanLocalActivity detail = open(PerformanLocalActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("K05", text(detail, R.id.tv_seat));
		detail.findViewById(R.id.tv_modify).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null); // after the server's reply
		Intent modify = shadowOf(detail).getNextStartedActivity();
		AddTableActivity add = open(AddTableActivity.class, modify);
		assertEquals("修改订台", text(add, R.id.tv_title));
		assertEquals("孙先生", text(add, R.id.et_name));
		// Today at hour 0 is already past, so the send that follows is refused.
		pickArrival(add, 0, 0);
		add.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择大于当前时间", ShadowToast.getTextOfLatestToast());
		pickArrival(add, 2, 22);
		assertTrue(text(add, R.id.et_cometime).endsWith("22:00")); // the minute wheel, left alone, keeps the booked minute
		add.findViewById(R.id.et_room).performClick();
		// Item 0 of the room list is V01, which the Store then holds.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
		add.findViewById(R.id.tv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("V01", store().order("10004").room);
		// The date moves to two days ahead along with the room.
		assertEquals(LocalDate.now().plusDays(2).toString(), store().order("10004").date);
		assertEquals("V01", localRow(a, 2).room);
		// Result code 20 with the editor's result intent updates the detail, whose seat view then
		// shows the new room.
		shadowOf(detail).receiveResult(modify, 20, shadowOf(add).getResultIntent());
		assertEquals("V01", text(detail, R.id.tv_seat));
	}

	@Test
	public void cancelLocalBooking() throws Exception { // job 12
		madeEarlier();
		MainActivity a = main();
		localRow(a, 1);
		clickRow(list(a, "localFragment"), R.id.btn_operate);
		// The local row's operate button asks before cancelling; the positive button cancels.
		assertEquals("您是否要删除此订台?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("cancelled", store().order("10004").status);
		// The cancelled order is marked "cancelled" in the Store and removed from the local
		// database.
		assertEquals(null, MyApplication.getInstance().databaseHelper.findOrderByOrderid("10004"));
		// The local page for tomorrow then holds a row with an empty uid.
		assertEquals("", localRow(a, 1).uid);
	}

	@Test
	public void saveStrangerNumber() throws Exception { // job 14
		store().order("10004").phone = "13900000001"; // 王先生 also booked a table through this user
		madeEarlier();
		MainActivity a = main();
		ListView lv = refreshed(a);
		// The server row's view is kept so it can be passed back later as a reused view.
		View row = lv.getAdapter().getView(0, null, lv);
		localRow(a, 1);
		ListView local = list(a, "localFragment");
		View mine = local.getAdapter().getView(0, null, local);
		// The number is not in the address book, so the contact label reads 陌生人 padded with
		// spaces.
		assertEquals(" 陌生人 ", ((TextView) row.findViewById(R.id.tv_contact)).getText().toString());
		row.findViewById(R.id.linear_contact).performClick();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("将此号码保存到电话簿？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the save run before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("成功保存联系人", ShadowToast.getTextOfLatestToast());
		// The saved contact is looked up by number in the phone data table.
		Cursor c = a.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME }, Phone.NUMBER + "=?",
				new String[] { "13900000001" }, null);
		assertTrue(c.moveToFirst());
		assertEquals("王先生", c.getString(0));
		c.close();
		// A fresh server row and the local row for the same number now read 熟人.
		assertEquals(" 熟人 ", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_contact)).getText().toString());
		assertEquals(" 熟人 ", rowText(local, R.id.tv_contact));
		lv.getAdapter().getView(0, row, lv).findViewById(R.id.linear_contact).performClick(); // the row views reused for the known contact
		assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog()); // not offered again
		local.getAdapter().getView(0, mine, local).findViewById(R.id.linear_contact).performClick();
		assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void callCustomer() throws Exception { // job 15
		store().order("10004").phone = "13900000003,13900000005";
		madeEarlier();
		MainActivity a = main();
		// Row 10001 has one number, so the phone button dials it at once with ACTION_CALL.
		clickRow(refreshed(a), R.id.btn_phone);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000001", call.getDataString());
		localRow(a, 1);
		clickRow(list(a, "localFragment"), R.id.btn_phone);
		// The local order holds two comma-separated numbers, so a chooser opens instead of a call.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择要拨打的号码", shadowOf(chooser).getTitle().toString());
		// Item 1 is the second number in the list.
		shadowOf(chooser.getListView()).performItemClick(1);
		assertEquals("tel:13900000005", shadowOf(a).getNextStartedActivity().getDataString());
	}

	private static int rows(PerformanceSerchActivity s, String tab) {
		// Counts the rows of the list in the tab fragment with the given tag.
		return ((ListView) s.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.lv_perfomance)).getCount();
	}

	@Test
	public void seePerformance() throws Exception { // job 16
		MainActivity a = main();
		a.findViewById(R.id.relative_mine).performClick();
		// Idling lets the switch to the mine tab finish before its performance row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.relative_performance).performClick();
		PerformanceActivity p = open(PerformanceActivity.class, shadowOf(a).getNextStartedActivity());
		// The total of 4 is the 3 server orders plus the 1 local order checked next.
		waitFor(() -> text(p, R.id.tv_all_order).equals("4"));
		assertEquals("3", text(p, R.id.tv_server_order));
		assertEquals("1", text(p, R.id.tv_local_order));
		// A start date of tomorrow is refused with a toast and nothing opens.
		type(p, R.id.tv_start, LocalDate.now().plusDays(1).toString());
		p.findViewById(R.id.btn_serch).performClick();
		assertEquals("日期格式不对", ShadowToast.getTextOfLatestToast());
		// A start date a week back is accepted and opens the search screen.
		type(p, R.id.tv_start, LocalDate.now().minusDays(7).toString());
		p.findViewById(R.id.btn_serch).performClick();
		PerformanceSerchActivity s = open(PerformanceSerchActivity.class, shadowOf(p).getNextStartedActivity());
		waitFor(() -> rows(s, "allFragment") == 4);
		s.findViewById(R.id.tv_server).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the tab click the server fragment is the one shown; the local fragment still holds
		// its row.
		assertTrue(s.getSupportFragmentManager().findFragmentByTag("serverFragment").isVisible());
		assertEquals(3, rows(s, "serverFragment"));
		assertEquals(1, rows(s, "localFragment"));
	}
}
