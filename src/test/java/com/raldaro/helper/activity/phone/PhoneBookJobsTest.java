/*
 * Robolectric tests for the phone book screens. They cover syncing the phone's Contacts provider
 * into the app's contact table at start-up, browsing and filtering, and adding, editing, deleting
 * and merging contacts. They also cover backing contacts and pictures up to the test store and
 * restoring them. addPhoneContact seeds the provider side, while saveContact and saveContactWithId
 * write rows straight into the app database through the shared DatabaseHelper. Each test logs in,
 * builds activities, clicks views and hands activity results back by hand, then waits with waitFor
 * or by idling the main looper before asserting. grantContacts runs before every test, so the
 * permission flag is set before any sync starts.
 */
package com.raldaro.helper.activity.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.activity.secretary.AddBirthdayActivity;
import com.raldaro.helper.activity.secretary.BirthdayPartyActivity;
import com.raldaro.helper.activity.secretary.PartyActivity;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.view.ClearEditText;
import com.raldaro.helper.view.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The phone book jobs 17-27 (shared/jobs.md). */
public class PhoneBookJobsTest extends AppTestCase {

	/** Puts a contact in the phone's Contacts provider the way the phone holds it. */
	private static long addPhoneContact(String name, String phone, String mail) {
		// An empty raw contact is inserted first to get an id, then one data row per field. The
		// name is always written, and phone and mail only when they are not null, so null leaves
		// the contact without that kind of row.
		ContentResolver cr = MyApplication.getContext().getContentResolver();
		// parseId reads the id from the last path segment of the returned URI.
		long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, new ContentValues()));
		addData(id, StructuredName.CONTENT_ITEM_TYPE, name);
		if (phone != null) {
			addData(id, Phone.CONTENT_ITEM_TYPE, phone);
		}
		if (mail != null) {
			addData(id, Email.CONTENT_ITEM_TYPE, mail);
		}
		return id;
	}

	private static void addData(long rawId, String mime, String value) {
		ContentValues v = new ContentValues();
		// Each data row points at its raw contact and carries its value in DATA1, the column that
		// StructuredName.DISPLAY_NAME, Phone.NUMBER and Email.ADDRESS all name.
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mime);
		v.put(Data.DATA1, value);
		MyApplication.getContext().getContentResolver().insert(Data.CONTENT_URI, v);
	}

	private static DatabaseHelper db() {
		// The application's DatabaseHelper, which the activities under test also use, so rows
		// written here are what they read.
		return MyApplication.databaseHelper;
	}

	/** The contacts permission granted, as a sync that found contacts leaves it. */
	@Before
	public void grantContacts() {
		// contactSyncAtStartUp expects this value to become 2 once a sync finds nothing to read.
		MyAppUtils.getInstance(MyApplication.getContext()).setPermisionType(1);
	}

	// job 17
	@Test
	public void contactSyncAtStartUp() throws Exception {
		logIn("13800000001");
		// The three contacts cover one with phone and mail, one with phone only, and one with
		// neither.
		long wang = addPhoneContact("王五", "13900000005", "w@example.com");
		long zhao = addPhoneContact("赵六", "13900000006", null);
		addPhoneContact("无号码", null, null);
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(index).getComponent().getClassName());
		// The dialog title must already read 100% when setup returns, so this first sync is
		// checked without waiting.
		TextView title = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_title);
		assertEquals("首次读取联系人,请稍等片刻,进度为100%", title.getText().toString());
		// App rows are found by phone number and display name together.
		assertEquals("13900000006", db().isExistContact("13900000006", "赵六").getPhoneNum());
		assertEquals("w@example.com", db().isExistContact("13900000005", "王五").getMail());

		// second start: 王五 changed his mail, 赵六 vanished, 孙七 is new
		ContentResolver cr = MyApplication.getContext().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(Email.DATA, "wang@example.com");
		// Only 王五's email row is changed, selected by raw contact id and mimetype. Email.DATA is
		// DATA1.
		cr.update(Data.CONTENT_URI, v, Data.RAW_CONTACT_ID + "=" + wang + " AND " + Data.MIMETYPE + "='" + Email.CONTENT_ITEM_TYPE + "'", null);
		cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, zhao), null, null);
		addPhoneContact("孙七", "13900000007", null);
		// This sync finishes in the background, so each change is polled for: the new contact, the
		// changed mail, and then the removal of 赵六.
		Robolectric.buildActivity(IndexActivity.class).setup();
		waitFor(() -> db().isExistContact("13900000007", "孙七") != null);
		waitFor(() -> "wang@example.com".equals(db().isExistContact("13900000005", "王五").getMail()));
		assertEquals(null, db().isExistContact("13900000006", "赵六"));

		// third start: no phone contact is readable, which the sync takes for a missing permission
		cr.delete(RawContacts.CONTENT_URI, null, null);
		Robolectric.buildActivity(IndexActivity.class).setup();
		// The sync marks the permission as 2 and leaves the app's rows alone: 孙七 is still stored
		// afterwards.
		waitFor(() -> MyAppUtils.getInstance(MyApplication.getContext()).getPermisionType() == 2);
		assertEquals("13900000007", db().isExistContact("13900000007", "孙七").getPhoneNum());
	}

	/** A row of the app's phone book, as the sync leaves it. */
	private static SystemContactBean saveContact(String name, String phone) {
		// Every row belongs to user 1001. The saved bean is read back by phone and name, so the
		// caller gets the row with the fields the database filled in.
		SystemContactBean bean = new SystemContactBean();
		bean.setDesplayName(name);
		bean.setPhoneNum(phone);
		bean.setUserid(1001);
		db().saveContact(bean);
		return db().isExistContact(phone, name);
	}

	private static void idle() {
		// Runs every task queued on the main looper, such as list loading or filtering posted by a
		// click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// job 18
	@Test
	public void browseAndSearchPhoneBook() throws Exception {
		logIn("13800000001");
		saveContact("张三", "13900000001");
		saveContact("王五", "13900000005");
		saveContact("李四", "13900000004");
		// The loop adds twelve numbered contacts. For i = 10 the phone is "1370000000" + 10 =
		// "137000000010".
		for (int i = 0; i < 12; i++) {
			saveContact("赵" + i, "1370000000" + i);
		}
		saveContact("", "13900000099"); // a number-only entry
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relative_phone).performClick();
		idle();
		ListView list = main.findViewById(R.id.country_lvcountry);
		// The expected order 李四, 王五, 张三, 赵0 follows the pinyin initials L, W, Z, Z.
		assertEquals("李四", ((SystemContactBean) list.getItemAtPosition(0)).getDesplayName());
		assertEquals("王五", ((SystemContactBean) list.getItemAtPosition(1)).getDesplayName());
		assertEquals("张三", ((SystemContactBean) list.getItemAtPosition(2)).getDesplayName());
		assertEquals("赵0", ((SystemContactBean) list.getItemAtPosition(3)).getDesplayName());

		SideBar sideBar = main.findViewById(R.id.sidrbar);
		// The bar's height is split into SideBar.b.length equal bands, and y touches the middle of
		// band 25 counting from 0. For example, 27 bands on a 540-pixel bar give y = 540 * 25.5 /
		// 27 = 510.
		float y = sideBar.getHeight() * 25.5f / SideBar.b.length; // "Z"
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		// Position 2 is 张三, the first entry under the letter touched.
		assertEquals(2, list.getFirstVisiblePosition());

		((ClearEditText) main.findViewById(R.id.filter_edit)).setText("10"); // 赵10's name and phone
		idle();
		// No other seeded name or number contains "10". For example, "13900000001" has the digits
		// 0, 1 but never 1, 0.
		assertEquals(1, list.getCount());
		((ClearEditText) main.findViewById(R.id.filter_edit)).setText("wang");
		idle();
		// Only 王五 matches the pinyin query.
		assertEquals(1, list.getCount());
		list.getChildAt(0).performClick();
		// The row click passes the whole contact as the serializable extra "bean".
		Intent check = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactsCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals("13900000005", ((SystemContactBean) check.getSerializableExtra("bean")).getPhoneNum());

		// The import picker is expected to filter its list the same way.
		ImportCallActivity pick = Robolectric.buildActivity(ImportCallActivity.class).setup().get();
		((ClearEditText) pick.findViewById(R.id.filter_edit)).setText("10");
		idle();
		assertEquals(1, ((ListView) pick.findViewById(R.id.country_lvcountry)).getCount());
	}

	// job 19
	@Test
	public void addContactByHand() throws Exception {
		logIn("13800000001");
		Intent intent = new Intent(MyApplication.getContext(), AddContactsActivity.class).putExtra("browerType", 1);
		AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, intent).setup().get();
		View save = add.findViewById(R.id.include_head).findViewById(R.id.tv_right);
		// Validation asks for the name first and then the phone, one toast per click.
		save.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_name, "钱八");
		save.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		type(add, R.id.et_phone, "13900000008");
		// btn_add_phone appends a row to linear_add_phone, and the test fills the newest one.
		add.findViewById(R.id.btn_add_phone).performClick();
		LinearLayout rows = add.findViewById(R.id.linear_add_phone);
		((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.et_new_phone)).setText("01088888888");
		type(add, R.id.et_mail, "qian@example.com");
		add.findViewById(R.id.img_head).performClick();
		pickAndCrop(add);
		save.performClick();
		assertTrue(add.isFinishing());
		// Result code 20 matches the request code ContactsCheckActivity uses for its edit screen
		// in viewAndEditContact.
		assertEquals(20, shadowOf(add).getResultCode());
		// Both numbers end up in one phone field joined by a comma, and the lookup must use that
		// joined string.
		SystemContactBean row = db().isExistContact("13900000008,01088888888", "钱八");
		assertEquals("qian@example.com", row.getMail());
		// The provider gets one phone row per number under the contact id stored in the app row.
		Cursor phones = add.getContentResolver().query(Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + "=" + row.getContactId(), null, null);
		assertEquals(2, phones.getCount());

		// restart: the start-up sync reads the avatar back from the phone's contact
		Robolectric.buildActivity(IndexActivity.class).setup();
		// The avatar only changes after the restart's sync, so the test waits for the stored value
		// to differ from the one saved before.
		waitFor(() -> !row.getPicPhoto().equals(db().isExistContact("13900000008,01088888888", "钱八").getPicPhoto()));
		String head = db().isExistContact("13900000008,01088888888", "钱八").getPicPhoto();
		assertEquals("file://" + Constant.PATH_PIC + "/" + row.getContactId() + ".png", head);
		assertTrue(new File(head.substring(7)).length() > 0);
	}

	// job 20
	@Test
	public void addContactFromBusinessCard() throws Exception {
		logIn("13800000001");
		File photo = new File(Environment.getExternalStorageDirectory(), "card.png");
		// The QR code holds a minimal vCard. The UTF-8 hint keeps the Chinese name intact when it
		// is decoded.
		BitMatrix qr = new QRCodeWriter().encode("BEGIN:VCARD\nVERSION:2.1\nFN:孙九\nEND:VCARD", BarcodeFormat.QR_CODE, 200, 200,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Pixel i goes to column i % 200 and row i / 200, so i = 401 paints (1, 2). Black marks a
		// set module.
		for (int i = 0; i < 200 * 200; i++) {
			picture.setPixel(i % 200, i / 200, qr.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE);
		}
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent intent = new Intent(MyApplication.getContext(), AddContactsActivity.class)
				.putExtra("browerType", 1).putExtra("addType", 1);
		AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, intent).setup().get();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1); // 选择现有的图片
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image goes back to the activity as an OK result, which starts the decoding.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Decoding shows a progress dialog, and the fields are read only after it is dismissed.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

		assertEquals("孙九", text(add, R.id.et_name));
		type(add, R.id.et_phone, "13900000009");
		add.findViewById(R.id.include_head).findViewById(R.id.tv_right).performClick();
		String card = db().isExistContact("13900000009", "孙九").getCardUrl1();
		File kept = new File(card.substring("file://".length()));
		// The kept card file name starts with the user id, and its bytes equal the temporary card
		// written during the scan.
		assertTrue(kept.getName().startsWith("1001_"));
		assertTrue(Arrays.equals(Files.readAllBytes(new File(Constant.PATH_CARDS, "tempcard.jpg").toPath()),
				Files.readAllBytes(kept.toPath())));

		// a second card: 取消 leaves the screen
		add = Robolectric.buildActivity(AddContactsActivity.class, intent).setup().get();
		// Item 2 of the chooser closes the screen without adding anything.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertTrue(add.isFinishing());
	}

	// job 21
	@Test
	public void viewAndEditContact() throws Exception {
		logIn("13800000001");
		long id = addPhoneContact("周十", "13900000010", null);
		// This app row is linked to the provider contact through the id addPhoneContact returned.
		SystemContactBean bean = saveContactWithId("周十", "13900000010", id);
		// The company is set only on the bean passed in the intent, not in the database, and the
		// edit below clears it.
		bean.setCompany("远方公司");
		Intent intent = new Intent(MyApplication.getContext(), ContactsCheckActivity.class).putExtra("bean", bean);
		ContactsCheckActivity check = Robolectric.buildActivity(ContactsCheckActivity.class, intent).setup().get();
		assertEquals("13900000010", text(check, R.id.et_phone));
		check.findViewById(R.id.include_head).findViewById(R.id.tv_right).performClick();
		ShadowActivity.IntentForResult modify = shadowOf(check).getNextStartedActivityForResult();
		assertEquals(20, modify.requestCode);

		AddContactsActivity edit = Robolectric.buildActivity(AddContactsActivity.class, modify.intent).setup().get();
		assertEquals("修改联系人", ((TextView) edit.findViewById(R.id.include_head).findViewById(R.id.tv_title)).getText().toString());
		type(edit, R.id.et_mail, "zhou@example.com");
		type(edit, R.id.et_company, "");
		edit.findViewById(R.id.include_head).findViewById(R.id.tv_right).performClick();
		assertEquals(20, shadowOf(edit).getResultCode());
		// The edit screen's result is handed back to the check screen as the system would deliver
		// it.
		shadowOf(check).receiveResult(modify.intent, 20, shadowOf(edit).getResultIntent());
		// The mail field shows the new address followed by a space.
		assertEquals("zhou@example.com ", text(check, R.id.et_mail));
		assertEquals("", text(check, R.id.tv_company));
		// A single row remains, so editing updated the existing row instead of adding one.
		assertEquals(1, db().findAll(SystemContactBean.class).size());
		SystemContactBean row = db().isExistContact("13900000010", "周十");
		assertEquals("zhou@example.com", row.getMail());
		Cursor mails = check.getContentResolver().query(Email.CONTENT_URI, null, null, null, null);
		assertTrue(mails.moveToFirst());
		assertEquals(row.getContactId(), mails.getLong(mails.getColumnIndex(Email.CONTACT_ID)));
		// Nothing is left under the old contact id, so the edit rebuilt the phone contact under a
		// new id rather than changing it in place.
		assertEquals(0, check.getContentResolver().query(Contacts.CONTENT_URI, null, Contacts._ID + "=" + id, null, null).getCount());

		// edit mode opened without a contact: a toast, and the screen closes
		edit = Robolectric.buildActivity(AddContactsActivity.class, new Intent(MyApplication.getContext(), AddContactsActivity.class)
				.putExtra("browerType", 2)).setup().get();
		// Edit mode with no "bean" extra shows the toast and finishes at once.
		assertEquals("没有此联系人", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
	}

	private static SystemContactBean saveContactWithId(String name, String phone, long contactId) {
		SystemContactBean bean = new SystemContactBean();
		bean.setDesplayName(name);
		bean.setPhoneNum(phone);
		bean.setContactId(contactId);
		db().saveContact(bean);
		return db().isExistContact(phone, name);
	}

	// job 22
	@Test
	public void managementMenu() throws Exception {
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relative_phone).performClick();
		idle();
		TextView manage = main.findViewById(R.id.include_top).findViewById(R.id.tv_left);
		assertEquals("管理", manage.getText().toString());
		manage.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PhoneManageActivity.class.getName(), intent.getComponent().getClassName());
		PhoneManageActivity menu = Robolectric.buildActivity(PhoneManageActivity.class, intent).setup().get();
		int[] rows = { R.id.rl_mycall, R.id.rl_backup_contact, R.id.rl_backup_img, R.id.rl_del, R.id.rl_arrange };
		Class<?>[] screens = { SynchronousCallActivity.class, ContactCloudBackupActivity.class,
				ImageCloudBackupActivity.class, DeleteCallActivity.class, BirthdayPartyActivity.class };
		// The rows and screens arrays are paired by index, so each click must start the screen at
		// the same position.
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// job 23
	@Test
	public void overwriteLocalStore() throws Exception {
		logIn("13800000001");
		addPhoneContact("冯一", "13900000021", null);
		next(Robolectric.buildActivity(IndexActivity.class).setup().get()); // the start-up sync reads the phone
		saveContact("冯二", "13900000022");
		Intent intent = new Intent(MyApplication.getContext(), AddContactsActivity.class).putExtra("browerType", 1);
		AddContactsActivity add = Robolectric.buildActivity(AddContactsActivity.class, intent).setup().get();
		type(add, R.id.et_name, "冯三");
		type(add, R.id.et_phone, "13900000023");
		add.findViewById(R.id.include_head).findViewById(R.id.tv_right).performClick(); // saved into the phone too
		SynchronousCallActivity sync = Robolectric.buildActivity(SynchronousCallActivity.class).setup().get();
		// The phone holds 冯一 from before and 冯三 saved by the add screen. 冯二 exists only in the
		// app.
		assertEquals("手机联系人:2", text(sync, R.id.tab_phone));
		assertEquals("助手联系人:4", text(sync, R.id.tab_app)); // 冯二, 冯三, 父亲, 母亲

		// 合并: the phone's 冯一 becomes the user's, once
		sync.findViewById(R.id.rl_phone_backup).performClick();
		waitFor(() -> "覆盖成功".equals(ShadowToast.getTextOfLatestToast()));
		// Merging adds only 冯一 to the app, so the app count goes from 4 to 5 and the phone count
		// stays at 2.
		assertEquals("助手联系人:5", text(sync, R.id.tab_app));
		assertEquals("手机联系人:2", text(sync, R.id.tab_phone));
		assertEquals(5, db().findAll(SystemContactBean.class).size());

		// 覆盖, twice: the phone holds the app's contacts with a number, each once, under the ids the app keeps
		for (int run = 0; run < 2; run++) {
			// Resetting drops the previous 覆盖成功 toast, so waitFor cannot match an old one.
			ShadowToast.reset();
			sync.findViewById(R.id.rl_app_backup).performClick();
			waitFor(() -> "覆盖成功".equals(ShadowToast.getTextOfLatestToast()));
			// Running the overwrite twice must still leave three phone contacts, so a repeat
			// neither duplicates nor drops them.
			assertEquals(3, sync.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null).getCount());
			assertEquals("手机联系人:3", text(sync, R.id.tab_phone));
		}
		for (String[] c : new String[][] { { "冯一", "13900000021" }, { "冯二", "13900000022" }, { "冯三", "13900000023" } }) {
			// The provider must hold each app row's stored contact id under the right display
			// name.
			Cursor row = sync.getContentResolver().query(Contacts.CONTENT_URI, null,
					Contacts._ID + "=" + db().isExistContact(c[1], c[0]).getContactId(), null, null);
			assertTrue(row.moveToFirst());
			assertEquals(c[0], row.getString(row.getColumnIndex(Contacts.DISPLAY_NAME)));
		}
	}

	// job 24
	@Test
	public void deleteContacts() throws Exception {
		logIn("13800000001");
		for (String name : new String[] { "陈一", "陈二", "林三" }) {
			// Every name has two characters, so all three rows get the phone "13900000032", which
			// the 林三 lookup below uses.
			SystemContactBean bean = saveContact(name, "1390000003" + name.length());
			// Only these three rows get a date type and time, and the delete list shows these
			// three but not 何四.
			bean.setDatetype(1);
			bean.setTimebucket("1990-5-10");
			// Only 陈一 gets a head image, which the last part of the test relies on.
			bean.setPicPhoto(name.equals("陈一") ? "icon_app" : "");
			db().update(bean);
		}
		saveContact("何四", "13900000034");
		DeleteCallActivity del = Robolectric.buildActivity(DeleteCallActivity.class).setup().get();
		idle();
		ListView list = del.findViewById(R.id.country_lvcountry);
		assertEquals(3, list.getCount());
		TextView title = del.findViewById(R.id.include_top).findViewById(R.id.tv_title);

		// nothing selected: the delete removes nothing
		del.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_first).performClick();
		// Confirming with nothing selected leaves all four rows in place.
		assertEquals(4, db().findAll(SystemContactBean.class).size());
		idle();
		// Child 2 is 林三, the last of the three rows.
		list.getChildAt(2).findViewById(R.id.cSelect).performClick(); // 林三
		assertEquals("已选择1条", title.getText().toString());
		del.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_first).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, db().isExistContact("13900000032", "林三"));
		assertEquals(2, list.getCount());

		// The select button marks every remaining row, so two are selected.
		del.findViewById(R.id.select).performClick();
		assertEquals("已选择2条", title.getText().toString());

		// A second click clears the selection, so only 陈一 gets picked below.
		del.findViewById(R.id.select).performClick();
		idle();
		// The test waits until 陈一's head image has replaced the default drawable.
		waitFor(() -> shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.headpre)).getDrawable()).getCreatedFromResId() != R.drawable.icon_head_default);
		list.getChildAt(0).findViewById(R.id.cSelect).performClick(); // 陈一
		del.findViewById(R.id.tvDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_first).performClick();
		idle();
		ImageView head = list.getChildAt(0).findViewById(R.id.headpre); // 陈二, in the row 陈一 had
		// 陈二 now sits in the row view 陈一 used, and it must show the default head instead of the
		// stale image.
		assertEquals(R.drawable.icon_head_default, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	// job 25
	@Test
	public void mergeDuplicates() throws Exception {
		logIn("13800000001");
		// Two rows share the name 吴一 with different phones and mails. 郑二 has no duplicate.
		SystemContactBean first = saveContact("吴一", "13900000041");
		first.setMail("wu@example.com");
		db().update(first);
		SystemContactBean second = saveContact("吴一", "13900000042");
		second.setMail("wu1@example.com");
		db().update(second);
		saveContact("郑二", "13900000043");
		BirthdayPartyActivity party = Robolectric.buildActivity(BirthdayPartyActivity.class).setup().get();
		idle();
		ListView list = party.findViewById(R.id.userlist);
		assertEquals(2, list.getCount());
		list.getChildAt(0).findViewById(R.id.to_party).performClick();
		Intent intent = shadowOf(party).getNextStartedActivity();
		assertEquals("吴一", intent.getStringExtra("username"));

		PartyActivity merge = Robolectric.buildActivity(PartyActivity.class, intent).setup().get();
		idle();
		// findText finds the TextView showing the value, and selectpic in its parent row marks
		// that field for the merge.
		View phone = findText(merge.findViewById(R.id.userlistView), "13900000042");
		((View) phone.getParent()).findViewById(R.id.selectpic).performClick();
		View mail = findText(merge.findViewById(R.id.userlistView), "wu1@example.com");
		((View) mail.getParent()).findViewById(R.id.selectpic).performClick();
		merge.findViewById(R.id.btn_save).performClick();
		assertTrue(merge.isFinishing());
		// After the merge only one 吴一 row remains, with the first row's phone and the second row's
		// mail.
		List<SystemContactBean> rows = db().findWhere(SystemContactBean.class, WhereBuilder.b("desplayName", "=", "吴一"));
		assertEquals(1, rows.size());
		assertEquals("13900000041", rows.get(0).getPhoneNum());
		assertEquals("wu1@example.com", rows.get(0).getMail());
		idle();
		// No duplicates are left, so the party screen shows its empty view.
		assertEquals(View.VISIBLE, party.findViewById(R.id.nothave).getVisibility());
	}

	// job 26
	@Test
	public void contactCloudBackup() throws Exception {
		logIn("13800000001");
		saveContactWithId("蒋一", "13900000051", addPhoneContact("蒋一", "13900000051", null));
		saveContactWithId("沈二", "13900000052", addPhoneContact("沈二", "13900000052", null));
		ContactCloudBackupActivity backup = Robolectric.buildActivity(ContactCloudBackupActivity.class).setup().get();
		TextView cloudNum = backup.findViewById(R.id.tv_cloud_num);
		// The cloud count loads asynchronously, and "0" means the cloud holds no contacts for this
		// user yet.
		waitFor(() -> "0".equals(cloudNum.getText().toString()));
		assertEquals("2", text(backup, R.id.tv_phone_num));
		assertEquals("首次启动整理", text(backup, R.id.tv_backup_time));

		// first time: the settle screen, local to cloud
		backup.findViewById(R.id.btn_kaiguan).performClick();
		// On first use the big button opens the settle screen for a result instead of uploading.
		ShadowActivity.IntentForResult first = shadowOf(backup).getNextStartedActivityForResult();
		ContactCloudBackupSettleActivity settle = settle(first.intent, R.id.tv_phone_weight);
		assertEquals("首次整理", text(settle, R.id.tv_title));
		waitFor(settle::isFinishing);
		assertEquals("本地覆盖云端成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, store().contacts.get("1001").size());
		// The settle screen's result code goes back to the backup screen so it updates its
		// condition label.
		shadowOf(backup).receiveResult(first.intent, shadowOf(settle).getResultCode(), null);
		assertEquals("最近同步", text(backup, R.id.tv_condition));

		// later: the big button uploads at once
		store().contacts.get("1001").remove(1);
		backup.findViewById(R.id.btn_kaiguan).performClick();
		waitFor(() -> "备份恢复数据成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, store().contacts.get("1001").size());

		// merge: a contact only the cloud holds comes to the phone
		JsonObject cloudOnly = store().contacts.get("1001").get(0).deepCopy();
		cloudOnly.addProperty("name", "韩三");
		cloudOnly.addProperty("tel", "13900000053");
		cloudOnly.addProperty("uuId", "");
		store().contacts.get("1001").add(cloudOnly);
		backup.findViewById(R.id.include_top).findViewById(R.id.tv_right).performClick();
		Intent setting = shadowOf(backup).getNextStartedActivityForResult().intent;
		settle = settle(setting, R.id.tv_merge);
		waitFor(settle::isFinishing);
		// The merge option finishes with result 300, and cloud-to-local below finishes with 400.
		assertEquals(300, shadowOf(settle).getResultCode());
		// A positive contact id shows the merged contact was also written into the phone's
		// provider.
		assertTrue(db().isExistContact("13900000053", "韩三").getContactId() > 0);

		// cloud to local: the phone book becomes the cloud's list
		store().contacts.get("1001").remove(0);
		settle = settle(setting, R.id.tv_coud_weight);
		waitFor(settle::isFinishing);
		assertEquals(400, shadowOf(settle).getResultCode());
		assertEquals(2, db().findAll(SystemContactBean.class).size());
		assertEquals(null, db().isExistContact("13900000051", "蒋一"));
		assertEquals(2, settle.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null).getCount());
	}

	/** Opens the settle screen, picks an option and confirms. */
	private static ContactCloudBackupSettleActivity settle(Intent intent, int option) throws Exception {
		// The helper waits until tv_cloud_num shows text before it clicks the option and then
		// tv_right.
		ContactCloudBackupSettleActivity settle = Robolectric.buildActivity(ContactCloudBackupSettleActivity.class, intent).setup().get();
		TextView cloudNum = settle.findViewById(R.id.tv_cloud_num);
		waitFor(() -> cloudNum.getText().length() > 0);
		settle.findViewById(option).performClick();
		settle.findViewById(R.id.tv_right).performClick();
		return settle;
	}

	// job 27
	@Test
	public void imageCloudBackup() throws Exception {
		logIn("13800000001");
		AddBirthdayActivity add = Robolectric.buildActivity(AddBirthdayActivity.class).setup().get();
		type(add, R.id.contactName, "许一");
		type(add, R.id.edphone, "13900000061");
		GridView wall = add.findViewById(R.id.grid_pic);
		for (int i = 0; i < 2; i++) {
			// Each pass clicks the grid's last cell, the add cell, and answers the pick and crop.
			// Two passes take the grid from 1 cell to 3.
			wall.performItemClick(null, wall.getCount() - 1, 0); // the 添加 cell
			pickAndCrop(add);
		}
		assertEquals(3, wall.getCount());
		add.findViewById(R.id.tv_right).performClick();
		byte[] bytes = Files.readAllBytes(new File(db().findAll(ImageBean.class).get(0).getImagePath().substring(7)).toPath());
		ImageCloudBackupActivity backup = Robolectric.buildActivity(ImageCloudBackupActivity.class).setup().get();
		TextView cloud = backup.findViewById(R.id.tv_backupimg_cloud);
		waitFor(() -> "云端:0".equals(cloud.getText().toString()));
		assertEquals("图片:2", text(backup, R.id.tv_backupimg_local));
		((ToggleButton) backup.findViewById(R.id.mTogBtn)).setChecked(true);
		// Checking the toggle stores the flag "antubackup" in the "img_backup_sp" preferences
		// right away.
		assertTrue(backup.getSharedPreferences("img_backup_sp", 0).getBoolean("antubackup", false));

		backup.findViewById(R.id.rl_cloud_backup).performClick();
		waitFor(() -> "图片备份成功".equals(ShadowToast.getTextOfLatestToast()));
		ImageBean saved = db().findAll(ImageBean.class).get(0);
		// After the backup the row is marked "1", and its image path now opens as a URL to bytes
		// equal to the original file.
		assertEquals("1", saved.isBackUp);
		InputStream in = new URL(saved.getImagePath()).openStream();
		assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		in.close();
		List<JsonObject> records = store().imageBackups.get("1001");
		assertEquals(2, records.size());
		// Each picture must get its own record with a distinct imagePath.
		assertNotEquals(records.get(0).get("imagePath"), records.get(1).get("imagePath"));
		waitFor(() -> "云端:2".equals(cloud.getText().toString()));

		// a restore over the same pictures, then a second backup: one row and one record per picture
		backup.findViewById(R.id.rl_cloud_imgdown).performClick();
		waitFor(() -> "图片同步完毕".equals(ShadowToast.getTextOfLatestToast()));
		// A fresh screen still counts two pictures, so restoring pictures already present adds no
		// rows.
		assertEquals("图片:2", text(Robolectric.buildActivity(ImageCloudBackupActivity.class).setup().get(), R.id.tv_backupimg_local));
		ShadowToast.reset();
		backup.findViewById(R.id.rl_cloud_backup).performClick();
		waitFor(() -> "图片备份成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, store().imageBackups.get("1001").size());

		// the app's data cleared: the restore brings both rows back for the user
		db().deleteAll(ImageBean.class);
		ShadowToast.reset();
		backup.findViewById(R.id.rl_cloud_imgdown).performClick();
		waitFor(() -> "图片同步完毕".equals(ShadowToast.getTextOfLatestToast()));
		List<ImageBean> rows = db().findAll(ImageBean.class);
		assertEquals(2, rows.size());
		assertEquals(saved.getImagePath(), rows.get(0).getImagePath());
		assertEquals("1001", rows.get(1).appUserId);

		// a picture without an extension whose file is gone, then a new one: the backup retries, each picture recorded once
		File pic = new File(Environment.getExternalStorageDirectory(), "wall.png");
		Files.write(pic.toPath(), bytes);
		// Two rows are added: one path with no extension whose file does not exist, and one
		// existing PNG. Only the PNG adds a record, taking the count from 2 to 3.
		for (String path : new String[] { "file:///sdcard/gone", "file://" + pic.getPath() }) {
			ImageBean image = new ImageBean();
			image.appUserId = "1001";
			image.setImagePath(path);
			image.isBackUp = "0";
			db().save(image);
		}
		ShadowToast.reset();
		backup.findViewById(R.id.rl_cloud_backup).performClick();
		waitFor(() -> "图片备份成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, store().imageBackups.get("1001").size());
	}

	/** Chooses 从手机中选择 in the open dialog, picks a photo in the gallery and lets the cropper write a picture. */
	private static void pickAndCrop(Activity a) throws Exception {
		// Item 1 is chosen in the latest dialog. The crop request exists only after the pick
		// result is delivered, so the two results must come in this order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/photo.png")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// No cropper runs, so the test writes an 8x8 PNG to the EXTRA_OUTPUT path the crop intent
		// names and then reports success.
		FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static View findText(View view, String text) {
		// Searches depth-first and returns the first TextView whose text equals the given text, or
		// null when none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
