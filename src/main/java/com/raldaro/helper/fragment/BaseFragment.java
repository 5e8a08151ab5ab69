/*
 * An abstract base for the app's fragments. onCreate fills public fields with the application-wide
 * HTTP client, image loader, Gson, database helper and MyAppUtils, sets TAG to the simple class
 * name, and keeps the soft keyboard hidden. Subclasses implement initView, initData and
 * initListener and decide when to call them. The showToast overloads show short or custom-length
 * toasts centred on screen.
 */
package com.raldaro.helper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	public View rootView;

	public String TAG;

	public BaseActivity mActivity;

	public HttpUtils mHttpUtils;

	public MyAppUtils myAppUtils;

    public Context mContext;

    public ImageLoader mImageLoader;

    public Gson mGson;

    public DatabaseHelper mDatabaseHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TAG = this.getClass().getSimpleName();
        AbLogUtils.i(TAG, getClass().getName());
    	mHttpUtils = MyApplication.getHttpUtils();
        // The hosting activity must be a BaseActivity, or this cast throws ClassCastException. The
        // activity's window is also used below for the soft-input mode.
        mActivity = (BaseActivity) this.getActivity();
        // mContext is the application context, while the toasts below are built with mActivity.
        mContext = MyApplication.getInstance().getApplicationContext();
        mImageLoader = MyApplication.getImageLoaderInstance();
        mGson = MyApplication.getGson();
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		myAppUtils = MyAppUtils.getInstance(mContext);
    }


	// 在所有fragment中加载UI，处理逻辑
	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();
	
	public void showToast(int strId)
	{
		// strId is a string resource id, resolved through getResources.
		Toast mToast = Toast.makeText(mActivity, getResources().getText(strId), Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	public void showToast(String msg)
	{
		Toast mToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	
	public void showToast(String msg,int duration){
		Toast mToast = Toast.makeText(mActivity,msg,duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
	}
}
