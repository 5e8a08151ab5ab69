/*
 * Static helpers for string preferences, server-reply parsing, phone calls, reminder and phone
 * text formatting, and writing contacts to the system address book. Saving and updating both build
 * a ContentProviderOperation batch whose data rows come from addDataOperations. Saving starts the
 * batch with a raw-contact insert that later rows reference by back-reference, then maps the new
 * raw contact to its aggregate contact ID. Updating deletes the existing rows of the seven handled
 * MIME types from one raw contact and inserts new ones.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 常用工具：偏好设置、系统通讯录、拨号等
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * 保存联系人失败时返回的值
	 */
	private static final long SAVE_FAILED = 6000;

	public static void savePre(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		sp.edit().putString(key, value).commit();
	}

	public static String getPreDefault(Context context, String file, String key, String def) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}

	/**
	 * 服务器回复解析为SimpleResultBean,空回复或非JSON回复为null
	 */
	public static SimpleResultBean toResultBean(String result) {
		try {
			// Only JsonSyntaxException is caught here; other runtime exceptions from Gson reach
			// the caller.
			return MyApplication.getGson().fromJson(result, SimpleResultBean.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/**
	 * 拨打电话
	 */
	public static void toneUpThePhone(Context context, String phone) {
		// ACTION_CALL places the call directly instead of opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 保存联系人到手机通讯录，返回系统联系人ID，失败返回6000
	 */
	public static long toSaveContactInfo(Context context, SystemContactBean bean) {
		ContentResolver resolver = context.getContentResolver();
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Operation 0 inserts a raw contact with null account type and name, which makes it a
		// local contact. Each data row in the same batch points at it through back-reference index
		// 0.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.build());
		// Passing -1 makes every data row use the back-reference instead of a fixed raw contact
		// ID.
		addDataOperations(ops, bean, -1);
		try {
			ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			// results[0] belongs to operation 0, the raw-contact insert. parseId reads the new row
			// ID from the end of its URI.
			long rawContactId = ContentUris.parseId(results[0].uri);
			long contactId = findContactId(resolver, rawContactId);
			// The raw contact ID is not the aggregate contact ID. findContactId returns 0 when no
			// row is found, and that case is reported as SAVE_FAILED, the same as an exception.
			return contactId > 0 ? contactId : SAVE_FAILED;
		} catch (Exception e) {
			AbLogUtils.e(TAG, "保存联系人失败:" + e.getMessage());
			return SAVE_FAILED;
		}
	}

	/**
	 * 用联系人信息更新手机通讯录，成功返回1
	 */
	public static int toUpdateContactInfo(Context context, SystemContactBean bean) {
		ContentResolver resolver = context.getContentResolver();
		try {
			List<Long> rawContactIds = new ArrayList<Long>();
			// One contact can aggregate several raw contacts, but only the first one returned is
			// rewritten below.
			Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
					RawContacts.CONTACT_ID + "=?", new String[] { bean.getContactId() + "" }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					rawContactIds.add(cursor.getLong(0));
				}
				cursor.close();
			}
			if (rawContactIds.isEmpty()) {
				// Returns 0 when the contact ID matches no raw contact, for example a contact that
				// was already deleted.
				return 0;
			}
			long rawContactId = rawContactIds.get(0);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The delete is operation 0, so it runs before the inserts and the rows are replaced,
			// not duplicated. Data rows of other MIME types on this raw contact are kept.
			ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (?,?,?,?,?,?,?)",
							new String[] { rawContactId + "", StructuredName.CONTENT_ITEM_TYPE,
									Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
									Organization.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE,
									Website.CONTENT_ITEM_TYPE, Photo.CONTENT_ITEM_TYPE })
					.build());
			// Here the data rows carry the existing raw contact ID directly, so no back-reference
			// is used.
			addDataOperations(ops, bean, rawContactId);
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			return 1;
		} catch (Exception e) {
			AbLogUtils.e(TAG, "更新联系人失败:" + e.getMessage());
			return 0;
		}
	}

	/**
	 * 删除手机通讯录中的联系人，失败返回-1
	 */
	public static int deleteSystemContact(Context context, long contactId) {
		try {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
			// Returns the number of rows deleted, which is 0 when no contact has this ID.
			return context.getContentResolver().delete(uri, null, null);
		} catch (Exception e) {
			AbLogUtils.e(TAG, "删除联系人失败:" + e.getMessage());
			return -1;
		}
	}

	/**
	 * 联系人各项数据；rawContactId为-1时引用同一批次的第一条插入
	 */
	private static void addDataOperations(ArrayList<ContentProviderOperation> ops,
			SystemContactBean bean, long rawContactId) {
		// The name row is always added, even when the display name is empty.
		ops.add(dataInsert(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, bean.getDesplayName()).build());
		if (!TextUtils.isEmpty(bean.getPhoneNum())) {
			// The phone field is comma-separated. Each non-empty piece becomes its own mobile
			// number row, so "123,,456" adds two rows.
			for (String phone : bean.getPhoneNum().split(",")) {
				if (!TextUtils.isEmpty(phone)) {
					ops.add(dataInsert(rawContactId, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, phone)
							.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
				}
			}
		}
		if (!TextUtils.isEmpty(bean.getMail())) {
			ops.add(dataInsert(rawContactId, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, bean.getMail())
					.withValue(Email.TYPE, Email.TYPE_WORK).build());
		}
		// One organization row is written if either field is set. The department is stored in the
		// job-title column.
		if (!TextUtils.isEmpty(bean.getCompany()) || !TextUtils.isEmpty(bean.getDepartment())) {
			ops.add(dataInsert(rawContactId, Organization.CONTENT_ITEM_TYPE)
					.withValue(Organization.COMPANY, bean.getCompany())
					.withValue(Organization.TITLE, bean.getDepartment())
					.withValue(Organization.TYPE, Organization.TYPE_WORK).build());
		}
		if (!TextUtils.isEmpty(bean.getAddress())) {
			ops.add(dataInsert(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.FORMATTED_ADDRESS, bean.getAddress())
					.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
		}
		if (!TextUtils.isEmpty(bean.getWebsite())) {
			ops.add(dataInsert(rawContactId, Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL, bean.getWebsite())
					.withValue(Website.TYPE, Website.TYPE_WORK).build());
		}
		// 本地头像写进通讯录，启动同步时读回
		Bitmap photo = TextUtils.isEmpty(bean.getPicPhoto()) ? null
				: BitmapFactory.decodeFile(bean.getPicPhoto().replace("file://", ""));
		if (photo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			ops.add(dataInsert(rawContactId, Photo.CONTENT_ITEM_TYPE)
					.withValue(Photo.PHOTO, out.toByteArray()).build());
		}
	}

	private static ContentProviderOperation.Builder dataInsert(long rawContactId, String mimeType) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		// The -1 sentinel becomes a back-reference to operation 0's result. This is only valid
		// when operation 0 is the raw-contact insert, as in toSaveContactInfo.
		if (rawContactId == -1) {
			builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		} else {
			builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
		}
		return builder.withValue(Data.MIMETYPE, mimeType);
	}

	private static long findContactId(ContentResolver resolver, long rawContactId) {
		// Stays 0 when the query returns null or no row.
		long contactId = 0;
		Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
				RawContacts._ID + "=?", new String[] { rawContactId + "" }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * source为空时返回false
	 */
	public static boolean isExistStr(String source, String part) {
		return source != null && part != null && source.contains(part);
	}

	/**
	 * 提醒天数（如"0,1,30"）转成文字（如"当天,提前一天,提前一个月"）
	 */
	public static String formatReminder(String codes) {
		// labels.get(6) is the text returned for empty input and for input where no code matches.
		List<String> labels = Constant.getRemind();
		if (TextUtils.isEmpty(codes)) {
			return labels.get(6);
		}
		// days[i] maps to labels.get(i), so the order matters: "7" gives labels.get(1). For
		// example, "1,30" gives labels 2 and 5 joined by a comma. The output follows the input
		// order, and unknown codes are skipped.
		String[] days = { "0", "7", "1", "14", "3", "30" };
		StringBuilder result = new StringBuilder();
		for (String code : codes.split(",")) {
			for (int i = 0; i < days.length; i++) {
				if (days[i].equals(code.trim())) {
					if (result.length() > 0) {
						result.append(",");
					}
					result.append(labels.get(i));
				}
			}
		}
		return result.length() > 0 ? result.toString() : labels.get(6);
	}

	/**
	 * 去掉电话号码中的空格和横线，保留逗号
	 */
	public static String formatPhone(String phone) {
		if (phone == null) {
			return "";
		}
		// For example, "12-34 56" becomes "123456".
		return phone.replace(" ", "").replace("-", "");
	}

	public static int dip2px(int dp) {
		// Uses the application context, so no view or activity is needed.
		return ViewUtil.dip2px(MyApplication.getContext(), dp);
	}
}
