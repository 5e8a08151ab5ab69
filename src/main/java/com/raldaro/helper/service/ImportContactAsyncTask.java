/*
 * Turns a contacts cursor from the caller into a list of SystemContactBean on a background thread
 * and hands the list to a Handler. Rows are read by fixed column positions. Each contact's phone
 * numbers are gathered with a separate query, and any contact photo is saved under
 * Constant.PATH_PIC. Only the first row for each contact id makes a bean.
 * DOWNLOADING_START_MESSAGE is sent before the work, and DOWNLOAD_END_MESSAGE carries the list
 * under "SUCCESS".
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.FileUtils;
import com.raldaro.helper.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImportContactAsyncTask extends AsyncTask<Cursor, Void, ArrayList<SystemContactBean>> {
	//开始前发出的消息
	public static final int DOWNLOADING_START_MESSAGE = 7;	
	//在执行完本线程后，捕获的消息
	public static final int DOWNLOAD_END_MESSAGE = 17;
	private static final String TAG = ImportContactAsyncTask.class.getSimpleName();		
	private Context mContext = null;	
	private Handler mHandler = null;
	private ContentResolver cr = null;
	/**
	 * Maps each contact id to the bean built for it. It is created fresh on each run that has
	 * rows, and it is what makes later rows with the same id get skipped.
	 */
	private Map<Integer, SystemContactBean> contactIdMap = null;

	protected ImportContactAsyncTask(Context mContext, Handler mHandler, ContentResolver cr) {
		this.mContext = mContext;		
		this.mHandler = mHandler;
		this.cr = cr;
	}

	@Override
	protected void onPreExecute() {
		sendStartMessage(DOWNLOADING_START_MESSAGE);	
	}

	@Override
	protected ArrayList<SystemContactBean> doInBackground(Cursor... c) {
		// The caller must order the projection so that index 1 is the name, 2 the phone, 4 the
		// contact id, 5 the photo id, and 6 to 10 the mail, department, company, website and
		// address.
		Cursor cursor = c[0];
		String phone, displayName, mail, department, company, website, address, picPhoto;
		long photoid;
		int contactId;
		ArrayList<SystemContactBean> bookContactBeans = new ArrayList<SystemContactBean>();
		// A null or empty cursor gives an empty list, which is still sent with the end message.
		if(cursor != null && cursor.getCount() > 0) {
			contactIdMap = new HashMap<Integer, SystemContactBean>();
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				displayName = cursor.getString(1);
				phone = cursor.getString(2);
				contactId = cursor.getInt(4);
				photoid = cursor.getLong(5);
				mail = cursor.getString(6);
				department = cursor.getString(7);
				company = cursor.getString(8);
				website = cursor.getString(9);
				address = cursor.getString(10);
				if(photoid > 0) {
					Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
			        Bitmap photo = BitmapFactory.decodeStream(input);             
			        // 将bitmap保存至sdcard
			        FileUtils.saveBitmapSDCard(String.valueOf(contactId), Constant.PATH_PIC, photo);
			        picPhoto = "file://" + Constant.PATH_PIC + contactId + ".png";
				} else {
					picPhoto = "";
				}
				// All phone rows for this contact are joined with commas, for example "123" and
				// "456" become "123,456" before formatPhone. This query runs for every cursor row,
				// including rows that repeat a contact id.
				Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);  
				String mNumber = "";  
				while (phones.moveToNext()){
					if(mNumber != ""){
						mNumber = mNumber + ",";   
					}
					String tmpNumber1 = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					mNumber = mNumber + tmpNumber1;
				}
				if(!contactIdMap.containsKey(contactId)) {
					SystemContactBean bookContactBean = new SystemContactBean();
					bookContactBean.setContactId(contactId);
					bookContactBean.setDesplayName(displayName);
					bookContactBean.setPhoneNum(Utils.formatPhone(mNumber));
					bookContactBean.setPicPhoto(picPhoto);
					bookContactBean.setMail(mail);
					bookContactBean.setDepartment(department);
					bookContactBean.setCompany(company);
					bookContactBean.setWebsite(website);
					bookContactBean.setAddress(address);
					//查询手机号
					if(mNumber.equals("")){
						bookContactBean.setPhoneNum(Utils.formatPhone(phone));
					}
					bookContactBeans.add(bookContactBean);
					contactIdMap.put(contactId, bookContactBean);
				}
				// Only the per-row query is closed here; the input cursor stays with the caller.
				phones.close();
			}
			return bookContactBeans;
		}
		return bookContactBeans;
	}

	@Override
	protected void onPostExecute(ArrayList<SystemContactBean> success) {
			sendEndMessage(DOWNLOAD_END_MESSAGE, success);
	}

	public static void startRequestServerData(Context mContext,
			Handler mHandler, Cursor result, ContentResolver cr) {
		new ImportContactAsyncTask(mContext, mHandler, cr).execute(result);
	}

	/**
	 * 在执行本线程前，捕获的消息
	 * @param mType 消息类型
	 */
	private void sendStartMessage(int mType) {
		Message message = new Message();
		message.what = mType;			
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 在执行本线程后，捕获的消息
	 * @param mType 消息类型
	 */
	private void sendEndMessage(int mType, ArrayList<SystemContactBean> success) {
		Message message = new Message();
		message.what = mType;
		Bundle bundle = new Bundle();
		// The whole ArrayList goes into the bundle as one Serializable, so the receiver reads it
		// back from "SUCCESS" and casts it.
		bundle.putSerializable("SUCCESS", success);
		message.setData(bundle);
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}

	}

}
