/*
 * Reads every device contact with a display name and a phone string into beans, hands the list to
 * myAppUtils and inserts each bean into the local database under a new uuid, while a
 * non-cancelable dialog shows a percentage. onPreExecute builds the dialog on the UI thread.
 * doInBackground runs all provider queries and saves on a worker thread and reports through
 * publishProgress. onProgressUpdate rewrites the dialog title, and onPostExecute closes the dialog
 * and posts INDEX_AUTO_LOGIN to the index handler. The later callbacks read the dialog that
 * onPreExecute created, so they rely on that order.
 */
package com.raldaro.helper.service;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.FileUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The String params are ignored by doInBackground; Integer values are percentages, and the String
 * result is only logged in onPostExecute.
 */
public class CompareTask extends AsyncTask<String, Integer, String> {

	/**
	 * Used both to build the dialog and to reach the content resolver for every query.
	 */
	private Context mContext;
	public DatabaseHelper mDatabaseHelper;
	public MyAppUtils myAppUtils;
	/**
	 * Created in onPreExecute, retitled on each progress update and dismissed in onPostExecute.
	 */
	private AlertDialog myDialog;

	private String TAG = "CompareTask";

	public CompareTask(Context mContext, DatabaseHelper mDatabaseHelper,
			MyAppUtils myAppUtils) {
		super();
		this.mContext = mContext;
		this.mDatabaseHelper = mDatabaseHelper;
		this.myAppUtils = myAppUtils;
	}

	@Override
	protected void onPreExecute() {
		AbLogUtils.i(TAG, "开始对比");
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_read_contacts, null);
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.setCancelable(false);
		// The inflated layout replaces the window content after show(), and tv_title is then found
		// through the window rather than through mView.
		myDialog.getWindow().setContentView(mView);

		TextView tv_title = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_title);
		tv_title.setText("首次读取联系人,请稍等片刻,进度为" + 0 + "%");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// df and date1 serve only the elapsed-time log; the current time is formatted to a seconds
		// string and parsed back, so date1 has whole-second precision.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date1 = null;
		try {
			date1 = df.parse(DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss"));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		AbLogUtils.i(TAG, "开始获取系统联系人！");
		List<SystemContactBean> systemContacts = new ArrayList<SystemContactBean>();

		ContentResolver resolver = mContext.getContentResolver();
		// Each row of this name-sorted cursor yields at most one bean, filled by several
		// per-contact sub-queries below.
		Cursor curIds = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, "display_name COLLATE LOCALIZED ASC");
		float count = curIds.getCount();
		AbLogUtils.i(TAG, "系统联系人数量count:" + count);

		float number = 0;
		if (curIds.moveToFirst()) {
			do {
				number++;
				// This equals number * 98 / count, so the last contact reports 98 before the fixed
				// 99 and 100; for example, with count 50 and number 25 it gives 25 / 5.102 * 10 =
				// 49.
				float progress = (float) (number / (count / 9.8) * 10);
				int i = (int) progress;
				publishProgress(i);
				SystemContactBean c = new SystemContactBean();
				int contactId = curIds.getInt(curIds
						.getColumnIndex(ContactsContract.Contacts._ID));
				String desplayName = curIds
						.getString(curIds
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String headPic = "";

				int photoid = curIds
						.getInt(curIds
								.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
				// A positive PHOTO_ID means a photo exists; it is written under PATH_PIC named by
				// contactId, and headPic points at that .png as a file URI, otherwise it stays
				// empty.
				if (photoid > 0) {

					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactId);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
						mContext.getContentResolver(), uri);
					Bitmap photo = BitmapFactory.decodeStream(input);
					// 保存位图到文件夹
					FileUtils.saveBitmapSDCard(String.valueOf(contactId),
							Constant.PATH_PIC, photo);
					headPic = "file://" + Constant.PATH_PIC + "/" + contactId
							+ ".png";
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				Cursor mail = mContext
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID
										+ " = "
										+ contactId, null, null);

				// 获取邮箱的数据
				String contact_email = null;

				// Only the first email row is used; with none, the mail stays null, and the
				// address below follows the same rule.
				if (mail.moveToFirst()) {
					contact_email = mail.getString(mail
							.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				}
				mail.close();
				Cursor address = mContext
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
										+ " = " + contactId, null, null);

				// 获取地址的数据
				String street = null;

				if (address.moveToFirst()) {
					street = address.getString(address
							.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

				}
				address.close();

				String orgWhere = ContactsContract.Data.CONTACT_ID + " = ?"
						+ "AND " + ContactsContract.Data.MIMETYPE + " = ?";
				String[] orgWhereParams = new String[] { contactId + "",
						ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };

				Cursor orgCur = mContext.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI, null, orgWhere,
						orgWhereParams, null);

				// 查询公司和职位
				String department = "";
				String company = "";
				// Only the first organization row is read; company and department stay empty
				// strings when the contact has none.
				if (orgCur.moveToFirst()) {

					company = orgCur
							.getString(orgCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));

					department = orgCur
							.getString(orgCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
				}
				orgCur.close();

				String webWhere = ContactsContract.Data.CONTACT_ID + " = ?"
						+ "AND " + ContactsContract.Data.MIMETYPE + " = ?";
				String[] webWhereParams = new String[] { contactId + "",
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE };

				// 查询网址
				Cursor webCur = mContext.getContentResolver().query(
						ContactsContract.Data.CONTENT_URI, null, webWhere,
						webWhereParams, null);
				String contact_website = "";
				if (webCur.moveToFirst()) {
					contact_website = webCur
							.getString(webCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
				}

				webCur.close();

				c.setContactId(contactId);
				c.setDesplayName(desplayName);
				c.setPicPhoto(headPic);
				c.setMail(contact_email);
				c.setAddress(street);
				c.setCompany(company);
				c.setDepartment(department);
				c.setWebsite(contact_website);
				int has_phone_number = curIds
						.getInt(curIds
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// The phone table is queried only when the contact row says it has a number;
				// otherwise the bean's phone is never set here.
				if (has_phone_number > 0) {
					Cursor cursor = mContext
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = "
											+ contactId, null, null);

					String phoneNumber = "";
					if (cursor.moveToFirst()) {
						do {
							// 获取手机ID
							int phoneId = cursor.getInt(cursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
							// Each number is appended after a comma, so two rows give ",111,222".
							phoneNumber = phoneNumber
									+ ","
									+ cursor.getString(cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						} while (cursor.moveToNext());

					}
					cursor.close();
					// Dropping the first character turns ",111,222" into "111,222"; with no rows
					// the string stays empty and has no comma.
					if (phoneNumber.contains(",")) {
						phoneNumber = phoneNumber.substring(1,
								phoneNumber.length());
					}
					c.setPhoneNum(phoneNumber);
				}
				// Contacts lacking a phone string or a display name are not kept; continue in a
				// do-while still evaluates moveToNext, so the cursor advances.
				if (TextUtils.isEmpty(c.getPhoneNum())
						|| TextUtils.isEmpty(c.getDesplayName())) {
					continue;
				} else {
					systemContacts.add(c);
				}
			} while (curIds.moveToNext());
		}
		curIds.close();
		// The filtered list is stored before saving, even when it is empty.
		myAppUtils.setSystemContacts(systemContacts);
		publishProgress(99);
		// An empty list is taken to mean contacts could not be read, giving permission type 2; any
		// kept contact gives type 1.
		if (systemContacts == null || systemContacts.size() == 0) {
			// 不允许读取系统联系人
			myAppUtils.setPermisionType(2);
			AbLogUtils.i(TAG, "获取不到系统联系人！");

		} else {
			myAppUtils.setPermisionType(1);

			String uuid = null;
			// Every kept bean is inserted with save; a DbException on one row is printed and the
			// loop continues with the next.
			for (int i = 0; i < systemContacts.size(); i++) {

				SystemContactBean sBean = systemContacts.get(i);
				// The uuid is the millisecond clock followed by the loop index, so contacts saved
				// within the same millisecond still receive different uuids.
				uuid = System.currentTimeMillis() + "" + i;
				sBean.setUuid(uuid);
				try {
					mDatabaseHelper.save(sBean);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
		Date date2 = null;
		try {
			date2 = df.parse(DateUtils.getNowDateShort("yyyy-MM-dd HH:mm:ss"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// l is milliseconds split into days, hours, minutes and seconds; for l = 125000 this gives
		// 0, 0, 2 and 5, and only minutes and seconds are logged.
		long l = date2.getTime() - date1.getTime();
		long day = l / (24 * 60 * 60 * 1000);
		long hour = (l / (60 * 60 * 1000) - day * 24);
		long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		AbLogUtils
				.e(TAG, "=============================================读取耗时："
						+ min + "分" + s + "秒");
		// 100 follows the 99 sent after the contact loop, so the dialog shows completion just
		// before it is dismissed.
		publishProgress(100);
		return "更新通讯录成功";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		TextView tv_title = (TextView) myDialog.getWindow().findViewById(
				R.id.tv_title);
		tv_title.setText("首次读取联系人,请稍等片刻,进度为" + values[0] + "%");
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		AbLogUtils.i(TAG, result);
		myDialog.dismiss();
		// onPostExecute runs on the UI thread, so closing the dialog there is safe for views, and
		// the message then starts automatic login on the index screen.
		IndexActivity.IndexHandler indexHandler = MyApplication.getIndexHandler();
		Message message = new Message();
		message.what = Constant.INDEX_AUTO_LOGIN;
		indexHandler.sendMessage(message);
		super.onPostExecute(result);
	}
}
