/*
 * Checks a server for a newer app version and keeps its details in public fields. checkUpdate
 * posts the installed versionName and passes the reply text to processResult. processResult fills
 * the three fields only when the reply's result is "2". The request is asynchronous, so the fields
 * are not set when checkUpdate returns; read them only after processResult has run.
 */
package com.raldaro.helper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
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

public class UpdateUtils {

	public String newVersionNum;
	public String newVersionSize;
	public String newVersionDownLoadUrl;

	/**
	 * Returns the external storage root when it is mounted, and the system root directory
	 * otherwise.
	 */
	public String getDownLoadPath(){
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		File mFile;
		if(sdCardExist){
			mFile = Environment.getExternalStorageDirectory();
		}else{
			mFile = Environment.getRootDirectory();
		}
		Log.i("AppUtils", mFile.toString());
		return mFile.toString();
	}
	/**
	 * 获得当前的版本号
	 * @param context
	 * @return
	 */
	public String getCurrentVersion(Context context){
		// Reads and trims the versionName of this app's own package; checkUpdate sends it as
		// "version".
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String version = info.versionName;
		return version.trim();
	}

	/**
	 * 检查更新
	 * @param context
	 */
	public void checkUpdate(final Context context){
		String version = getCurrentVersion(context);

		RequestParams params = new RequestParams();
		params.addBodyParameter("version", version);
		HttpUtils mHttpUtils = MyApplication.getHttpUtils();
		// Empties the static HttpUtils cache, which every HttpUtils instance shares, before the
		// request is sent.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://update.example/control/UpdateVersionNumber.php",
				params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				processResult(context, responseInfo.result);
				Log.i("检查是否有更新 ", responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("Utils", msg);
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 处理检查update结果
	 */ 
	public void processResult(Context context,String result) {
		// Clearing first keeps a result from an earlier check from surviving. A reply of "1", any
		// other value except "2", or an unparsable reply leaves all three fields null.
		newVersionNum = null;
		newVersionSize = null;
		newVersionDownLoadUrl = null;

		// A reply that is empty or does not parse as a SimpleResultBean records no new version.
		SimpleResultBean mBean = Utils.toResultBean(result);
		if(mBean != null && mBean.result != null){
			if(mBean.result.equals("1")){
				//检查更新 返回1 表示是最近版本
				AbLogUtils.i("AppUtils", "已经是最新版本");
			}else if(mBean.result.equals("2")){
				//返回2表示有新版本需要更新
				newVersionNum = mBean.version;
				newVersionSize = mBean.size;
				newVersionDownLoadUrl = mBean.download;
			}
		}
	}
}
