/*
 * Shows the pending app update's version number and size, then downloads and installs it on
 * request. The version data, download URL and target folder all come from the UpdateUtils instance
 * held by MyApplication. Tapping install downloads to a fixed file name in that folder behind a
 * non-cancelable progress dialog that has its own cancel button. On success, or on a failure with
 * code 416, the saved APK is opened with the system package installer.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.UpdateUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class MyVersionUpdateActivity extends BaseActivity {

	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title;

	@ViewInject(R.id.tv_data)
	private TextView tv_data;
	@ViewInject(R.id.btn_install)
	private Button btn_install;

	private UpdateUtils mAppUtils;
	/**
	 * Set by sendDownload and used by the dialog's cancel button to stop the transfer.
	 */
	private HttpHandler mHandler;
	/**
	 * Created in onStart and then reused by onLoading, onSuccess and onFailure, all of which
	 * expect onStart to have run first.
	 */
	private AlertDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_version_update);
		ViewUtils.inject(this);// 初始化控件
		initData();// --------------------初始化数据----------------------
		initView();// --------------------初始化控件----------------------
		initListener();// ----------------初始化控件点击事件处理-----------
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mAppUtils = MyApplication.getAppUtils();
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("版本更新");
		// Both values are read from what UpdateUtils already holds; this screen does not query
		// version info itself.
		tv_data.setText("版本号:" + mAppUtils.newVersionNum + "   大小:" + mAppUtils.newVersionSize);
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_install.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			this.finish();
			break;
		case R.id.btn_install:
			sendDownload();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the downloaded file through a VIEW intent with the APK MIME type. The path must match
	 * the one sendDownload writes, since both append the same file name to getDownLoadPath().
	 */
	void install() {
		Intent intent = new Intent();
		intent.setDataAndType(Uri.fromFile(new File(mAppUtils.getDownLoadPath() + "/yjy_helper_update.apk")),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		startActivity(intent);
	}

	/**
	 *下载 APK
	 */
	void sendDownload() {
		String url = mAppUtils.newVersionDownLoadUrl;
		String path = mAppUtils.getDownLoadPath() + "/yjy_helper_update.apk";
		Log.i(TAG, " url " + url);
		Log.i(TAG, " path " + path);
		HttpUtils.sHttpCache.clear();
		mHandler = mHttpUtils.download(url, path, false, true, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();

				// The dialog is shown first and its window content is replaced afterwards, because
				// AlertDialog installs its own layout when first shown. The title and cancel
				// button are then looked up in that window.
				View mView = LayoutInflater.from(MyVersionUpdateActivity.this).inflate(R.layout.dialog_download, null);
				myDialog = new AlertDialog.Builder(MyVersionUpdateActivity.this).create();
				myDialog.show();
				myDialog.getWindow().setContentView(mView);
				myDialog.setCancelable(false);//点击外部 不消失
				TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
				tv_title.setText("正在下载,进度为0%");
				// Cancel stops the download through the stored handle and closes the dialog, and
				// no install follows.
				myDialog.getWindow().findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mHandler.cancel();
						myDialog.dismiss();
					}
				});
				AbLogUtils.i(TAG, " onStart ");
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// The percentage is truncated, not rounded: 1023 bytes of 2048 gives 0.4995 × 100
				// = 49.95, shown as 49%.
				String str = "正在下载,进度为" + ((int) ((current/(double) total) * 100)) + "%";
				TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
				tv_title.setText(str);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.i(TAG, "downloaded: getTotalSpace " + responseInfo.result.getTotalSpace());
				myDialog.dismiss();
				// The dialog is closed before the installer is launched.
				install();
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// The dialog is closed on every failure, before the error code is checked.
				myDialog.dismiss();
				// 416: 文件已下载完成
				if (error.getExceptionCode() == 416) {
					install();
				} else {
					Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
