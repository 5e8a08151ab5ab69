/*
 * Keeps one shared cache of phone contacts and coordinates it with the phone's system address
 * book, the local DatabaseHelper table and the screens that show contacts. init loads the shared
 * Gson and HttpUtils, creates the picture folders and starts contact sync: an empty table starts a
 * foreground CompareTask, otherwise the index screen is told to auto-login and a
 * CompareTaskInBackground runs. The add, update and delete methods change the phone through Utils,
 * then mirror the result into systemContacts through keepSystemContact and, in some variants, into
 * the database. Other helpers search contact lists, seed default parent entries, log lunar dates
 * and show dialogs and toasts.
 */
package com.raldaro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raldaro.helper.activity.AgreeActivity;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.mine.MyVersionUpdateActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.fragment.OrderServerFragment;
import com.raldaro.helper.fragment.PhoneFragment;
import com.raldaro.helper.listener.CareListener;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.listener.OrderLocalRefreshListener;
import com.raldaro.helper.service.CompareTask;
import com.raldaro.helper.service.CompareTaskInBackground;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ChinaDate2;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Lauar;
import com.raldaro.helper.utils.UpdateUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 应用的相关配置信息类
 */
public class MyAppUtils {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static MyAppUtils single = null;
	/**
	 * Static, so it is shared by every instance even though setPhoneRefreshHandler is an instance
	 * method.
	 */
	private static PhoneFragment.PhoneRefreshHandler phoneRefreshHandler = null;
	private String TAG="MyAppUtils";
	private Context mContext;
	/**
	 * In-memory copy of phone contacts; setSystemContacts swaps the whole list, keepSystemContact
	 * edits it in place, and compareLocalAndSystemContacts treats it as the list of contacts still
	 * on the phone.
	 */
	private List<SystemContactBean> systemContacts = new ArrayList<SystemContactBean>();
	/**
	 * Holds the list returned by the most recent getAllContacts call.
	 */
	private List<SystemContactBean> allContacts = new ArrayList<SystemContactBean>();
	/**
	 * Set only in the branch of initContacts where the table already has rows, so
	 * stopCompareTaskInBackground has nothing to stop after a first-run sync.
	 */
	private CompareTaskInBackground compareTask;
	private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象


	/**
	 * The constructor is public, so objects built directly keep their own contact lists and
	 * context; only getInstance returns the shared one.
	 */
	public static MyAppUtils getInstance(Context mContext) {
		if (single == null) {
			single = new MyAppUtils(mContext);
		}
		return single;
	}

	public MyAppUtils(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * showOpenPermissionToast reacts only to the value 2, so any other value shows no dialog.
	 */
	private int permisionType=1; //1 有权限 2 没有权限
	
	public int getPermisionType() {
		return permisionType;
	}

	public void setPermisionType(int permisionType) {
		this.permisionType = permisionType;
	}

	public List<SystemContactBean> getSystemContacts() {
		return systemContacts;
	}

	/**
	 * Keeps the caller's list reference, so later keepSystemContact calls modify that same list.
	 */
	public void setSystemContacts(List<SystemContactBean> systemContacts) {
		this.systemContacts = systemContacts;
	}
	/**
	 * Both stay null until init has run.
	 */
	public HttpUtils mHttpUtils;
	public Gson mGson;

	/**
	 * 初始化
	 */
	public void init(Activity activity) {
		// Folders are created before sync starts, so Constant.PATH_PIC and Constant.PATH_CARDS are
		// set by the time the contact task runs.
		mGson = MyApplication.getGson();
		mHttpUtils = MyApplication.getHttpUtils();
		// 创建图片文件夹
		createCardsFolder();
		//开启耗时操作，主要是同步手机本地联系人
		initContacts(activity);
	}
	
	/**
	 * 同步手机本地联系人
	 */
	public void initContacts(Activity activity){
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		List<SystemContactBean> applist = mDatabaseHelper.findAll(SystemContactBean.class);
		// An empty table means no earlier sync, so a full CompareTask runs; otherwise login goes
		// ahead at once and sync runs in the background.
		if(applist.size()==0){ //数据库没有数据
			AbLogUtils.i(TAG, "!!!!!!!!!!!!!!!数据库没有数据");
			//耗时操作，主要是同步联系人
			CompareTask compareTask = new CompareTask(activity,mDatabaseHelper,this);
			compareTask.execute();
		}else{// 已经有数据
			AbLogUtils.i(TAG, "!!!!!!!!!!!!!!!已经有数据");
			// No null check is made here, unlike in toRefreshAllContacts, so the index handler
			// must be registered before this branch runs.
			IndexActivity.IndexHandler handler = MyApplication.getIndexHandler();
			Message message = new Message();
			message.what = Constant.INDEX_AUTO_LOGIN;
			handler.sendMessage(message);
			//启动后台任务
			compareTask = new CompareTaskInBackground(activity,mDatabaseHelper,this);
			compareTask.execute();
			Constant.IS_SEARCHING_CONTACTS = true;
		}
	}
	
	/**
	 * 停止一个task
	 */
	public void stopCompareTaskInBackground(){
		// Skips a task that was never started or has already finished; cancel(true) allows the
		// running work to be interrupted.
		if (compareTask != null && compareTask.getStatus() != AsyncTask.Status.FINISHED) {
			compareTask.cancel(true);
		}
	}

	/**
	 * 对比本地数据库的数据和获取到的系统联系人数据
	 */
	private void compareLocalAndSystemContacts() {
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		List<SystemContactBean> dataList = mDatabaseHelper.findAll(SystemContactBean.class);
		List<SystemContactBean> deleteList = new ArrayList<SystemContactBean>();
		SystemContactBean data;
		// 筛选出系统已经删除的联系人
		for (int i = 0; i < dataList.size(); i++) {
			data = dataList.get(i);
			boolean isDelete = true;
			for (int j = 0; j < systemContacts.size(); j++) {
				if (data.getContactId() == systemContacts.get(j).getContactId()) {
					isDelete = false;
					break;
				}
			}
			// 表示已经被删除，将其放入待删除的队列中
			if (isDelete) {
				deleteList.add(data);
			}
		}

		// 执行删除
		if (deleteList.size() >= 1) {
			try {
				mDatabaseHelper.deleteAll(deleteList);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 查询数据库,获取数据库中所有的联系人数据
	 */
	public List<SystemContactBean> getAllContacts() {
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		List<SystemContactBean> applist = new ArrayList<SystemContactBean>();
		applist = mDatabaseHelper.findAll(SystemContactBean.class);
		AbLogUtils.i(TAG, "获取所有联系人");
		// Overwrites the cached list and returns that same list object.
		allContacts = applist;
		return allContacts;
	}
	
	/**
	 * 添加一个新联系人到手机
	 */
	public SystemContactBean toSaveContactForSystem(SystemContactBean bean) {
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		// 返回 6000 表示保存失败
		long contactId = Utils.toSaveContactInfo(mContext, bean);
		if(contactId != 6000){
			// The id is set before saving so the stored row carries the phone's id;
			// keepSystemContact then replaces any cached entry with that id.
			bean.setContactId(contactId);
			mDatabaseHelper.saveContact(bean);
			keepSystemContact(bean, true);
		}else{
			// Callers read the 6000 sentinel from the returned bean.
			bean.setContactId(contactId);
			AbLogUtils.i(TAG, "保存一个联系人到数据库失败");
		}
		return bean;
	}
	
	/**
	 * 添加一个新联系人到手机,不存入数据库
	 */
	public SystemContactBean toSaveContactForSystemNotData(SystemContactBean bean) {
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		// 返回 6000 表示保存失败
		long contactId = Utils.toSaveContactInfo(mContext, bean);
		// Unlike toSaveContactForSystem, a failure returns null here instead of the bean.
		if(contactId != 6000){
			bean.setContactId(contactId);
			keepSystemContact(bean, true);
		}else{
			bean = null;
			AbLogUtils.i(TAG, "保存一个联系人到数据库失败");
		}
		return bean;
	}
	
	/**
	 * 删除一个系统联系人
	 */
	public int toDeleteContactForSystem(SystemContactBean bean) {
		AbLogUtils.i(TAG, "删除系统联系人");
		// The Utils result is returned unchanged; the cache and database cleanup below run
		// whatever that result is.
		int mResult = Utils.deleteSystemContact(mContext, bean.getContactId());
		keepSystemContact(bean, false);
		AbLogUtils.i(TAG, "删除数据库联系人");
		bean.getId();
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		try {
			// A DbException is only printed, so the return value reflects just the phone deletion.
			mDatabaseHelper.delete(bean);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mResult;
	}
	
	/**
	 * 删除一个系统联系人,不删除数据库中的记录
	 */
	public int toDeleteContactForSystemNorData(SystemContactBean bean) {
		AbLogUtils.i(TAG, "删除系统联系人");
		// Same phone and cache removal as toDeleteContactForSystem, but the database row is left
		// in place.
		int mResult = Utils.deleteSystemContact(mContext, bean.getContactId());
		keepSystemContact(bean, false);
		return mResult;
	}

	/**
	 * 更新一个系统联系人
	 */
	public int toUpdateContactForSystem(SystemContactBean bean) {
		AbLogUtils.i(TAG, "更新系统联系人");
		bean.print();
		int mResult = Utils.toUpdateContactInfo(mContext, bean);
		// Any result other than 1 leaves both the cache and the database as they were.
		if(mResult==1){
			//更新成功才执行
			keepSystemContact(bean, true);
			DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
			try {
				mDatabaseHelper.update(bean);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		return mResult;
	}
	
	/**
	 * APP写入、更新或删除手机联系人后，手机通讯录列表随之改变（同启动时的同步，只记有姓名和号码的联系人）
	 */
	private void keepSystemContact(SystemContactBean bean, boolean isOnPhone) {
		// Removes every cached entry with this contactId, not only the first, so duplicates
		// collapse to at most one.
		for (Iterator<SystemContactBean> it = systemContacts.iterator(); it.hasNext();) {
			if (it.next().getContactId() == bean.getContactId()) {
				it.remove();
			}
		}
		// Re-adds only for add or update and only when both name and phone are non-empty; updating
		// a contact to an empty phone therefore drops it from the cache.
		if (isOnPhone && !TextUtils.isEmpty(bean.getDesplayName()) && !TextUtils.isEmpty(bean.getPhoneNum())) {
			systemContacts.add(bean);
		}
	}

	/**
	 * 通知各界面刷新联系人
	 */
	public void toRefreshAllContacts() {
		// The handler can be null before that screen registers it; the message is then dropped,
		// but the listeners below are still notified.
		OrderServerFragment.RefreshHandler handler = MyApplication.getRefreshHandler();
		Message message = new Message();
		message.what = Constant.REFRESH_SERVER;
		if (handler != null) {
			handler.sendMessage(message);
		}
		//通知局部刷新
		OrderLocalRefreshListener.notifyRefresh();
		//同时将关怀通讯录与我们应用的通讯录进行刷新
		ContactListener.notifyAllData();
		//通知亲情关怀界面刷新
		CareListener.notifyAllData();
	}
	
	
	
	/**
	 * 判断联系人列表中是否存在该联系人（这里只判断姓名，手机号）
	 */
	public SystemContactBean isExistContact(String phone,String name,List<SystemContactBean> list){
		// Name and phone must both match exactly; every entry needs a non-null phone and name
		// because equals is called on the entry's values. Returns the first match, or null for an
		// empty list or no match.
		SystemContactBean bean = null;
		if(list.size() > 0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getPhoneNum().equals(phone)&&list.get(i).getDesplayName().equals(name)){
					bean = list.get(i);
					break;
				}
			}
		}
		return bean;
	}
	
	/**
	 * 判断联系人列表中是否存在该联系人（这里只判断手机号）
	 */
	public SystemContactBean isExistContactByPhone(String phone,List<SystemContactBean> list){
		// Every entry needs a non-null phone number because equals is called on it.
		SystemContactBean bean = null;
		if(list.size() > 0){
			for(int i=0;i<list.size();i++){
				// Returns the first entry with this phone, or null.
				if(list.get(i).getPhoneNum().equals(phone)){
					bean = list.get(i);
					break;
				}
			}
		}
		return bean;
	}
	
	/**
	 * 判断联系人列表中是否存在该联系人的头像
	 */
	public String isExistContactHead(String phone,List<SystemContactBean> list){
		// Returns an empty string when no entry has this phone or when the matching entry has no
		// photo. Entries with an empty phone are skipped, and the search stops at the first phone
		// match, so a later duplicate that has a photo is ignored.
		String PicPhoto = "";
 		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if(!TextUtils.isEmpty(list.get(i).getPhoneNum())){
					if (list.get(i).getPhoneNum().equals(phone)) {
						if(!TextUtils.isEmpty(list.get(i).getPicPhoto())){
							PicPhoto = list.get(i).getPicPhoto();
						}
						break;
					}
				}
 			}
		}
		return PicPhoto;
	}
	
	/**
	 * 增加父亲和母亲
	 */
	public void addFatherAndMother(){
		DatabaseHelper mDatabaseHelper = MyApplication.getInstance().databaseHelper;
		List<SystemContactBean> applist = new ArrayList<SystemContactBean>();
		// Looks only at rows for the current user; that user's uid must be numeric because
		// parseInt is applied to it below.
		applist = mDatabaseHelper.findWhere(SystemContactBean.class, WhereBuilder.b("userid", "==", Constant.getUser().uid));
		boolean isAddFather = true;
		boolean isAddMother = true;
		// Name matches are exact; each parent missing from the rows is saved once per call, with
		// an empty phone and a fixed picture URL.
		for(int i=0;i<applist.size();i++){
			if(applist.get(i).getDesplayName().equals("父亲")){
				isAddFather = false;
			}
			if(applist.get(i).getDesplayName().equals("母亲")){
				isAddMother = false;
			}
		}
		//判断父亲和母亲是否要加入通讯录
		if(isAddFather){
			SystemContactBean systemContactBean = new SystemContactBean();
			systemContactBean.setDesplayName("父亲");
			systemContactBean.setPhoneNum("");
			systemContactBean.setUserid(Integer.parseInt(Constant.getUser().uid));
			systemContactBean.setPicPhoto("http://assets.example/uploads%2Ficon_father.png");
			mDatabaseHelper.saveContact(systemContactBean);
		}
		if(isAddMother){
			SystemContactBean systemContactBean = new SystemContactBean();
			systemContactBean.setDesplayName("母亲");
			systemContactBean.setPhoneNum("");
			systemContactBean.setUserid(Integer.parseInt(Constant.getUser().uid));
			systemContactBean.setPicPhoto("http://assets.example/uploads%2Ficon_mother.png");
			mDatabaseHelper.saveContact(systemContactBean);
		}
	}
	
	/**
	 * 创建卡片图片的文件夹
	 */
	void createCardsFolder() {
		String PATH_PIC;
		String PATH_CARDS;
		// Uses external storage when it is mounted and the app's internal files directory
		// otherwise; both folders go under YJYHelper.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			PATH_PIC = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "YJYHelper/pic";
			PATH_CARDS = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "YJYHelper/cards";
		} else {
			PATH_PIC = mContext.getFilesDir().getAbsolutePath() + File.separator + "YJYHelper/pic";
			PATH_CARDS = mContext.getFilesDir().getAbsolutePath() + File.separator + "YJYHelper/cards";
		}
		File file = new File(PATH_CARDS);
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(PATH_PIC);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Publishes the chosen paths through Constant for the rest of the app.
		Constant.PATH_PIC = PATH_PIC;
		Constant.PATH_CARDS = PATH_CARDS;
	}
	
	/**
	 * 获取允许刷新的handler
	 */
	public static PhoneFragment.PhoneRefreshHandler getPhoneRefreshHandler() {
		return phoneRefreshHandler;
	}

	/**
	 * 设置允许刷新的handler
	 */
	public void setPhoneRefreshHandler(PhoneFragment.PhoneRefreshHandler hander) {
		phoneRefreshHandler = hander;
	}

	/*********************************** 农历部分 *****************************************/
	public void initLunar() {
		AbLogUtils.i(TAG, "初始化农历");

		List<String> dateList = new ArrayList<String>();
		List<String> dateList2 = new ArrayList<String>();
		String todayDate = DateUtils.getNowDateShort().toString();
		//取得今天的农历信息
		String[] ss = DateUtils.getSplit(todayDate, "-");
		// ss holds year, month and day, and element 2 of the lunar result is taken as the lunar
		// text.
		String[] tmsDay = Lauar.getLunar2(ss[0], ss[1], ss[2]);
		String todayLunar = tmsDay[2];		
		dateList.add(todayLunar);
		dateList2.add(todayDate);
		
		//查询接下来两周的农历结果
		Calendar cl = Calendar.getInstance();
		// The calendar starts at now and moves forward one day per pass, so the lists end up with
		// today plus 14 days, 15 entries each.
		for(int i =0 ;i<14;i++){
			// 让日期加 1
			cl.add(Calendar.DAY_OF_MONTH, 1);
			String sDt1 = String.valueOf(cl.get(Calendar.DAY_OF_MONTH));
			if(sDt1.length() == 1){sDt1 ="0"+sDt1;}
			String iYear 	= String.valueOf(cl.get(Calendar.YEAR)); 	//获取年   		
			String iMonth	= String.valueOf(cl.get(Calendar.MONTH) + 1); 	// 获取月份
			// Calendar.MONTH counts from zero, hence the +1 above; for example, March gives 2,
			// then "3", padded to "03".
			if(iMonth.length()==1){iMonth = "0"+iMonth;}
			String iDay 	= String.valueOf(cl.get(Calendar.DAY_OF_MONTH)); //获取日
			if(iDay.length()== 1){iDay = "0"+iDay;}
			
			String  mDate = iYear+"-"+iMonth+"-"+iDay;
			
			// 取得阴历日期
			tmsDay = Lauar.getLunar2(iYear, iMonth, iDay);
			String Lunar = tmsDay[2];
			dateList.add(Lunar);
			dateList2.add(mDate);
		}
		
		//打印出农历数据
		AbLogUtils.i(TAG, "开始查询农历");
		// Derives the lunar text again for each of the 15 date strings with ChinaDate2 and logs it
		// next to the date.
		for(String s:dateList2){
			AbLogUtils.i(TAG, "date:"+s);
			String[] ss2 = DateUtils.getSplit(s, "-");
			String	lunarAgain = ChinaDate2.oneDay(Integer.parseInt(ss2[0]),Integer.parseInt(ss2[1]),Integer.parseInt(ss2[2]));
			AbLogUtils.i(TAG, "lunar:"+lunarAgain);
		}
	}	
	
	/**
	 * 联系人权限未开放时提醒用户
	 */
	public void showOpenPermissionToast(final Context myContext) {	
		// Shows the dialog only when permission is marked absent; "查看引导" opens AgreeActivity with
		// web_type "6".
		if(this.permisionType==2){
			new AlertDialog.Builder(myContext).setTitle("提示").setMessage("联系人权限未开启，请开启后再同步")
			.setPositiveButton("查看引导", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent mIntent=new Intent(myContext,AgreeActivity.class);
					mIntent.putExtra("web_type", "6");
					myContext.startActivity(mIntent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				// Cancel only closes the dialog.
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();	
		}		
	}
	
	/**
	 * 检测APP的更新
	 */
	public void checkUpdate(final Context myContext) {
		UpdateUtils mAppUtils = MyApplication.getAppUtils();			
		// newVersionNum is read from the shared UpdateUtils; an empty value means no dialog is
		// shown.
		if (!TextUtils.isEmpty(mAppUtils.newVersionNum)) {
			//弹出消息框
			new AlertDialog.Builder(myContext).setTitle("提示").setMessage("检查到有新版本"+mAppUtils.newVersionNum+"，是否要更新?")
			.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//更新
					Intent intent = new Intent(myContext, MyVersionUpdateActivity.class);
					myContext.startActivity(intent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}
	
	/**
	 * 短暂的提示框，方便用户看到信息
	 * 
	 * @param text 文本
	 * @param length 提示长度 Toast.LENGTH_SHORT Toast.LENGTH_LONG
	 */
	public void showToast(String text, int length) {
		// Uses the context stored at construction rather than a caller's, and centers the toast on
		// screen.
		Toast mToast = Toast.makeText(mContext, text, length);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

}
