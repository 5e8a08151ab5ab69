/*
 * Rebuilds the saved copy of the device contacts without any dialog: it reads each contact with a
 * display name and phone string, deletes stored rows that no longer match any of them, then
 * updates matched rows and inserts new ones. doInBackground collects the beans from the contacts
 * provider and hands them to myAppUtils. compareLocalAndSystemContacts prunes the database and
 * returns the surviving rows, which the save loop searches through myAppUtils.isExistContact.
 * onPostExecute asks myAppUtils to refresh all contacts and clears Constant.IS_SEARCHING_CONTACTS,
 * so that flag stays set until the task finishes.
 */
package com.raldaro.helper.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.FileUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Progress is still published, but onProgressUpdate only calls super, so nothing visible shows it.
 */
public class CompareTaskInBackground extends AsyncTask<String, Integer, String> {

	private Context mContext;
	public DatabaseHelper mDatabaseHelper;
	public MyAppUtils myAppUtils;

	private String TAG = "CompareTaskInBackground";

	public CompareTaskInBackground(Context mContext,
			DatabaseHelper mDatabaseHelper, MyAppUtils myAppUtils) {
		super();
		this.mContext = mContext;
		this.mDatabaseHelper = mDatabaseHelper;
		this.myAppUtils = myAppUtils;
	}

	@Override
	protected void onPreExecute() {
		AbLogUtils.i(TAG, "开始对比");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		AbLogUtils.i(TAG, "开始获取系统联系人！");
		List<SystemContactBean> systemContacts = new ArrayList<SystemContactBean>();

		ContentResolver resolver = mContext.getContentResolver();
		Cursor curIds = resolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, "display_name COLLATE LOCALIZED ASC");
		float count = curIds.getCount();
		AbLogUtils.i(TAG, "系统联系人数量count:" + count);

		float number = 0;
		// i first holds the progress percentage and is reused as the index of the save loop.
		int i = 0;
		if (curIds.moveToFirst()) {
			do {
				number++;
				// Equals number * 98 / count; with 40 contacts the twentieth reports 49 and the
				// last one 98.
				float progress = (float) (number / (count / 9.8) * 10);
				i = (int) progress;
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
				// The photo is decoded and written under PATH_PIC as contactId, and headPic
				// becomes its file URI; without a photo the bean keeps an empty picture path.
				if (photoid > 0) {

					// 获取图片的方法
					// 创建联系人的Uri
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, contactId);
					// 获取联系人的图片
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
						mContext.getContentResolver(), uri);
					// 把图片转换为位图对象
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

				// Only the first email and address rows are kept; missing ones leave null fields.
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
				// The first organization row supplies company and title; without one both stay
				// empty strings.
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
				// Numbers are joined with commas, so several numbers form one string such as
				// "111,222" after the leading comma is removed below.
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
							phoneNumber = phoneNumber
									+ ","
									+ cursor.getString(cursor
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						} while (cursor.moveToNext());

					}
					cursor.close();
					if (phoneNumber.contains(",")) {
						phoneNumber = phoneNumber.substring(1,
								phoneNumber.length());
					}
					c.setPhoneNum(phoneNumber);
				}
				// Beans without a phone string or display name are skipped; continue moves on
				// through the loop condition, so no row repeats.
				if (TextUtils.isEmpty(c.getPhoneNum())
						|| TextUtils.isEmpty(c.getDesplayName())) {
					continue;
				} else {
					systemContacts.add(c);
				}
			} while (curIds.moveToNext());
		}
		curIds.close();
		myAppUtils.setSystemContacts(systemContacts);
		// Deletion runs before the save loop, so rows just deleted are absent from dataList and
		// cannot be matched and updated again. An empty list deletes nothing, as it is taken for a
		// permission problem below.
		List<SystemContactBean> dataList = systemContacts.size() == 0 ? null : compareLocalAndSystemContacts(systemContacts);
		publishProgress(99);
		if (systemContacts == null || systemContacts.size() == 0) {
			// 不允许读取系统联系人
			myAppUtils.setPermisionType(2);
			AbLogUtils.i(TAG, "获取不到系统联系人！");

		} else {
			myAppUtils.setPermisionType(1);

			String uuid = "";
			// Each device contact is matched against the surviving rows by phone string and
			// display name.
			for (i = 0; i < systemContacts.size(); i++) {
				SystemContactBean co = systemContacts.get(i);
				SystemContactBean sBean = myAppUtils.isExistContact(
						co.getPhoneNum(), co.getDesplayName(), dataList);

				// A match keeps its stored uuid and receives the device's picture, name, phone,
				// mail, department, company, address and contact id before saveOrUpdate.
				if (sBean != null) {
					sBean.setPicPhoto(co.getPicPhoto());
					sBean.setDesplayName(co.getDesplayName());
					sBean.setPhoneNum(co.getPhoneNum());
					sBean.setMail(co.getMail());
					sBean.setDepartment(co.getDepartment());
					sBean.setCompany(co.getCompany());
					sBean.setAddress(co.getAddress());
					sBean.setContactId(co.getContactId());
					mDatabaseHelper.saveOrUpdate(sBean);
				} else {
					// This logs the uuid left from the previous insert, since the new one is
					// assigned just below.
					AbLogUtils.i(TAG, "新增uuid:" + uuid);

					// The new uuid is the millisecond clock followed by the index, so inserts within
					// the same millisecond get different uuids.
					uuid = (System.currentTimeMillis() + "" + i);
					co.setUuid(uuid);
					mDatabaseHelper.saveOrUpdate(co);
				}
			}
		}
		publishProgress(100);
		return "更新通讯录成功";
	}

	/**
	 * 比较数据库中的数据和本地读取的通讯录数据，并且删除已删除的数据
	 */
	private List<SystemContactBean> compareLocalAndSystemContacts(
			List<SystemContactBean> systemContacts) {
		// Loads every stored bean; a row is kept only if some device contact has an equal display
		// name and an equal phone string, and equals needs both stored values to be non-null.
		List<SystemContactBean> dataList = mDatabaseHelper
				.findAll(SystemContactBean.class);
		List<SystemContactBean> deleteList = new ArrayList<SystemContactBean>();
		// This is a nested scan: each stored row is compared with each device contact until the
		// first match, so the work grows as rows times contacts.
		for (int i = 0; i < dataList.size(); i++) {
			SystemContactBean data = dataList.get(i);
			boolean isDelete = true;
			for (int j = 0; j < systemContacts.size(); j++) {
				if (data.getDesplayName().equals(
						systemContacts.get(j).getDesplayName())
						&& data.getPhoneNum().equals(
								systemContacts.get(j).getPhoneNum())) {
					isDelete = false;
					break;
				}
			}
			if (isDelete == true) {
				deleteList.add(data);
			}
		}
		// Rows are removed from dataList only after deleteAll succeeds; on a DbException the error
		// is printed and the unchanged list is returned.
		if (deleteList.size() >= 1) {
			try {
				mDatabaseHelper.deleteAll(deleteList);
				dataList.removeAll(deleteList);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return dataList;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread after the saves, so the refresh reads the updated database and
		// clearing the flag lets a new search start.
		myAppUtils.toRefreshAllContacts();
		Constant.IS_SEARCHING_CONTACTS = false;
		super.onPostExecute(result);
	}
}
