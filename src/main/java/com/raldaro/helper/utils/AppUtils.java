/*
 * Validates phone numbers, finds a storage root and asks an update server whether a newer app
 * version exists. checkUpdate reads the installed version name and posts it to the server, and on
 * success hands the response body to processResult. processResult parses the body and fills the
 * three public new-version fields, which are instance state written only from that asynchronous
 * callback.
 */
package com.raldaro.helper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.SimpleResultBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class AppUtils {
	
	
	public static boolean isMobileNO(String mobiles){  
        // The match must cover the whole string, so "13812345678" passes, while "12812345678"
        // (second digit 2) and any 12-digit string fail.
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
        if (TextUtils.isEmpty(mobiles)) return false;  
        else return mobiles.matches(telRegex);  
    }  
	
	/*
	 * 获得存储路径
	 */
	public String getDownLoadPath() {
		File mFile;
		// 判断存储卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// When external storage is not mounted, it falls back to the system root directory rather
		// than returning null.
		if (sdCardExist) {
			mFile = Environment.getExternalStorageDirectory();// 获得根目录
		} else {
			mFile = Environment.getRootDirectory();
		}
		Log.i("AppUtils", mFile.toString());
		return mFile.toString();
	}

	/*
	 * 从配置文件获取版本号
	 */
	public String getCurrentVersion(Context ctx) {
		PackageManager manager = ctx.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;
		return version.trim();
	}

	/**
	 * The request is asynchronous, so the new-version fields still hold earlier values when this
	 * method returns.
	 */
	public void checkUpdate(final Context context) {
		String currentVersionNum = getCurrentVersion(context);

		RequestParams params = new RequestParams();
		params.addBodyParameter("version", currentVersionNum);

		// The HTTP cache is cleared before sending so that a cached reply cannot hide a newly
		// published version.
		HttpUtils mHttpUtils = MyApplication.getHttpUtils();
		// 清除缓存，确保获取最新的版本信息
		HttpUtils.sHttpCache.clear();

		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://update.example/control/UpdateVersionNumber.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						processResult(context, responseInfo.result);
						Log.i("Utils sendUpdate ", responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						Log.i("Utils", msg);
						Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * These are null unless the last parsed response had result "2".
	 */
	public String newVersionNum, newVersionSize, newVersionDownLoadUrl;

	public void processResult(Context mContext, String result) {
		// These are reset first so that a "1" or malformed reply leaves no stale version from an
		// earlier check.
		newVersionNum = null;
		newVersionSize = null;
		newVersionDownLoadUrl = null;

		SimpleResultBean mBean;

		mBean = Utils.toResultBean(result);

		if (mBean == null || mBean.result == null) {
			Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
			return;
		}

		// Result "1" means the app is current; "2" means a newer build exists, whose download path
		// is appended to the server's control directory.
		if (mBean.result.equals("1")) {
			Log.i("MyApplication", "已经是最新版本");
		} else if (mBean.result.equals("2")) {
			newVersionNum = mBean.version;
			newVersionSize = mBean.size;
			newVersionDownLoadUrl = "https://update.example/control/"
					+ mBean.download;
		} else {
			Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
		}

	}

}
