/*
 * Holds the process-wide shared objects. onCreate builds one Gson, one HttpUtils, the image
 * loader, the database helper, the update helper and the OSS service, and static getters hand them
 * to every screen. The getters read static fields, so they return null if called before onCreate
 * has run. Four handler slots let a screen register its Handler, so other code can post messages
 * to it through the static getters. Those getters go through instance, so they also need onCreate
 * to have run.
 */
package com.raldaro.helper;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.google.gson.Gson;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.fragment.MineFragment;
import com.raldaro.helper.fragment.OrderFragment;
import com.raldaro.helper.fragment.OrderServerFragment;
import com.raldaro.helper.utils.UpdateUtils;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 应用入口：保存全局共用的对象
 */
public class MyApplication extends Application {

	/**
	 * Set first in onCreate; every static handler getter reaches its slot through this field.
	 */
	private static MyApplication instance;
	private static Context context;

	public static DatabaseHelper databaseHelper;

	/**
	 * OSS 存储空间名（占位），上传的对象键为 yeUploads/文件名
	 */
	public static String bucketName = "image-bucket";
	private static final String OSS_HOST_ID = "example";

	private static Gson gson;
	private static HttpUtils httpUtils;
	private static ImageLoader imageLoader;
	private static OSSService ossService;
	private static UpdateUtils appUtils;

	/**
	 * Each handler slot holds whatever the owning screen last passed to its setter, and stays null
	 * until then; nothing in this class clears it.
	 */
	private OrderServerFragment.RefreshHandler refreshHandler;
	private MineFragment.UpdateInfoHandler updateInfoHandler;
	private OrderFragment.OrderRefreshMonthHandler orderRefreshMonthHandler;
	private IndexActivity.IndexHandler indexHandler;

	/**
	 * 生日提醒的提前天数，逗号分隔，如"0,1,30"；登录后从偏好设置 user/"a"+uid 读取
	 */
	public String remind = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// DatabaseHelper 初始化时会调用 getInstance()，所以最先保存
		instance = this;
		context = getApplicationContext();
		gson = new Gson();
		// 10 * 1000 = 10000 is the timeout passed to HttpUtils, in milliseconds.
		httpUtils = new HttpUtils(10 * 1000);
		initImageLoader();
		databaseHelper = DatabaseHelper.getInstance();
		// Registers the tables with this Application as context; it must follow getInstance, which
		// creates the helper.
		databaseHelper.addTable(this);
		appUtils = new UpdateUtils();
		ossService = OSSServiceProvider.getService();
		// Sets the host id that OSS calls use when they don't name one of their own.
		ossService.setGlobalDefaultHostId(OSS_HOST_ID);
	}

	private void initImageLoader() {
		// Memory cache 2 * 1024 * 1024 = 2097152 bytes, disk cache 50 MB, disk file names hashed
		// with MD5, and LIFO order so the most recently requested image is loaded first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton; init must run before any displayImage call made by the
		// screens.
		imageLoader.init(config);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	public static Gson getGson() {
		return gson;
	}

	public static HttpUtils getHttpUtils() {
		return httpUtils;
	}

	public static ImageLoader getImageLoaderInstance() {
		return imageLoader;
	}

	public static OSSService getOSSService() {
		return ossService;
	}

	public static UpdateUtils getAppUtils() {
		return appUtils;
	}

	public static OrderServerFragment.RefreshHandler getRefreshHandler() {
		return instance.refreshHandler;
	}

	public void setRefreshHandler(OrderServerFragment.RefreshHandler handler) {
		this.refreshHandler = handler;
	}

	public static MineFragment.UpdateInfoHandler getUpdateInfoHandler() {
		return instance.updateInfoHandler;
	}

	public void setUpdateInfoHandler(MineFragment.UpdateInfoHandler handler) {
		this.updateInfoHandler = handler;
	}

	public static OrderFragment.OrderRefreshMonthHandler getOrderRefreshMonthHandler() {
		return instance.orderRefreshMonthHandler;
	}

	public void setOrderRefreshMonthHandler(OrderFragment.OrderRefreshMonthHandler handler) {
		this.orderRefreshMonthHandler = handler;
	}

	public static IndexActivity.IndexHandler getIndexHandler() {
		return instance.indexHandler;
	}

	public void setIndexHandler(IndexActivity.IndexHandler handler) {
		this.indexHandler = handler;
	}
}
