/*
 * Receives push SDK broadcasts and applies their payloads to local state. onReceive creates the
 * Gson parser and the database helper on first use, then dispatches on the bundle's int action:
 * 10001 carries a payload, 10002 binds the cached user's uid as the push alias, and 10006 is only
 * logged. handlePass reads the payload's result code: "5" copies profile fields onto the cached
 * user and messages the profile and order-list handlers, "1" stores a new order with its goods
 * rows, and "2" deletes an order by id. After storing a new order it posts a notification, but
 * only when isBackground reports the app is not in front. handlePass uses the fields that
 * onReceive sets up, so it needs onReceive to run first.
 */
package com.raldaro.helper.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.OrderInfoGoodsBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.fragment.MineFragment;
import com.raldaro.helper.fragment.OrderServerFragment;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Random;

/**
 * 实现类，继承BroadcastReceiver,用于接收个推消息
 * 
 */
public class PushDemoReceiver extends BroadcastReceiver {
	private String TAG = "PushDemoReceiver";
	private AlarmReserveConnection alarmReserveConnection;
	 
	public DatabaseHelper mDatabaseHelper;
	
	public static StringBuilder payloadData= new StringBuilder();
	
	Gson mGson=null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Created lazily because handlePass parses with mGson and needs it to be set.
		if (mGson == null) {
			mGson = new Gson();
		}
		if(mDatabaseHelper == null){
			mDatabaseHelper = DatabaseHelper.getInstance();
			// addTable runs only when this instance has no helper yet; handlePass then reads, adds
			// and deletes orders through it.
			mDatabaseHelper.addTable(context);
		}
		Bundle bundle = intent.getExtras();
		AbLogUtils.i(TAG,"onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			AbLogUtils.i(TAG,"GET_MSG_DATA==============");
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			AbLogUtils.i(TAG,"第三方回执接口调用"
					+ (result ? "成功" : "失败"));

			if (payload != null) {
				// Decodes the bytes with the platform default charset, which is UTF-8 on Android.
				String data = new String(payload);
				AbLogUtils.i(TAG,"receiver payload : " + data);
				handlePass(context,data);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			AbLogUtils.i(TAG,"GET_CLIENTID==============");
			// Binding only happens when a user is cached; the alias is that user's uid.
			if(Constant.getUser()!=null){
				String alias = Constant.getUser().uid;
				AbLogUtils.i(TAG,"绑定推送==============alias:"+alias);
				PushManager.getInstance().bindAlias(context, alias);
			}
			break;

		case 10006:
			AbLogUtils.i(TAG,"THIRDPART_FEEDBACK==============");
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 处理透传（推送）的消息。
	 * result: 1:新的预订订单,2:删除服务器订单,5:更新用户信息
	 * @param dataString
	 */
	void handlePass(Context context,String dataString) {
		
		AbLogUtils.i("com.raldaro.helper", "处理透传数据"+dataString);
		SimpleResultBean sBean = mGson.fromJson(dataString, SimpleResultBean.class);
		// A payload that parses to null or has no result field is dropped without any effect.
		if(sBean==null||sBean.result==null){
			return;
		}
		if (sBean.result.equals("5")) {
			if (Constant.getUser() != null) {
				AbLogUtils.i(TAG,"===============================sBean.exam："+sBean.exam);
				AbLogUtils.i(TAG,"===============================sBean.barname："+sBean.barname);
				AbLogUtils.i(TAG,"===============================sBean.level："+sBean.level);
				AbLogUtils.i(TAG,"===============================sBean.jobname："+sBean.jobname);
				
				
				// String concatenation turns a missing field into the text "null" rather than
				// leaving null.
				Constant.getUser().exam = sBean.exam+"";
				Constant.getUser().work = sBean.barname+"";
				Constant.getUser().level = sBean.level+"";
				Constant.getUser().jobname = sBean.jobname+"";

				MineFragment.UpdateInfoHandler infoHandler = MyApplication.getUpdateInfoHandler();
				Message infoMessage = new Message();
				infoMessage.what = 5111;
				// The profile update message is sent only if the handler is registered.
				if (infoHandler != null) {
					infoHandler.sendMessage(infoMessage);
				}
				if (Constant.getUser() != null) {
					OrderServerFragment.RefreshHandler handler = MyApplication.getRefreshHandler();
					Message message = new Message();
					Bundle bundle = new Bundle();
					// messageType "1" with REFRESH_SERVER is the refresh request that all three
					// branches send to the order-list handler.
					bundle.putString("messageType", "1");
					message.setData(bundle);
					message.what = Constant.REFRESH_SERVER;
					handler.sendMessage(message);
				}
			}
		}else if (sBean.result.equals("1")) {
			// The same JSON is parsed again, this time as the full order with its goods list.
			OrderInfoBean mBean = mGson.fromJson(dataString, OrderInfoBean.class);
			String uid = Utils.getPreDefault(context, "user", "uid", "-1");
			// The default "-1" means no uid is saved, so the order is neither stored nor followed
			// by a refresh.
			if (!uid.equals("-1")) {
				mBean.uid = uid;
				mBean.isCheck = "0";
				// Type "1" is the value showNotification checks before it puts the order on the
				// MainActivity intent.
				mBean.type = "1";
				mBean.isConfirm = "0";
				mBean.isCheck = "0";
				mBean.myToString();
				OrderInfoBean bean = null;
				AbLogUtils.i(TAG,"===============================aaaaaaaa");
				try {
					// A DbException leaves bean null, so the order is then treated as new and
					// inserted.
					bean = mDatabaseHelper.findOrderByOrderid(mBean.orderid);
				} catch (DbException e1) {
					e1.printStackTrace();
				}
				if(bean == null){
					// Each goods row is tagged with its parent order id before insert; a failed
					// row is logged and the loop goes on, so the order row is still written.
					for (OrderInfoGoodsBean car : mBean.mycar) {
						car.orderid = mBean.orderid;
						try {
							mDatabaseHelper.addOrder(car);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
					try {
						mDatabaseHelper.addOrder(mBean);
						AbLogUtils.i("com.raldaro.helper", "插入到数据库成功");
					} catch (DbException e) {
						e.printStackTrace();
					}
					// In the foreground no notification is posted; the refresh message below
					// updates the list instead.
					if(isBackground(context)){
						//启用后台提示
						showNotification(context, mBean);
					}
				}else{
					AbLogUtils.i("com.raldaro.helper", "该订单已经存在数据库");
				}
				// The refresh is sent whether the order was new or already stored.
				if (Constant.getUser() != null) {
					OrderServerFragment.RefreshHandler handler = MyApplication.getRefreshHandler();
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("messageType", "1");
					message.setData(bundle);
					message.what = Constant.REFRESH_SERVER;
					handler.sendMessage(message);
				} 
			}
		}else if(sBean.result.equals("2")){
			AbLogUtils.e("com.raldaro.helper", "删除一条服务器订单");
			// A null orderid skips the delete, but the refresh below is still sent.
			if (sBean.orderid != null) {
				try {
					mDatabaseHelper.deleteOrderByOrderid(context,sBean.orderid);
					AbLogUtils.i("com.raldaro.helper","已删除一条服务器订单"+sBean.orderid);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			
			if (Constant.getUser() != null) {
				OrderServerFragment.RefreshHandler handler = MyApplication.getRefreshHandler();
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("messageType", "1");
				message.setData(bundle);
				message.what = Constant.REFRESH_SERVER;
				handler.sendMessage(message);
			}
		}
	}

		/**
		 * Builds a booking notice from the order's name, date and time. A random id keeps earlier
		 * notices, and with no user cached the tap opens IndexActivity.
		 */
		private void showNotification(Context context, OrderInfoBean orderInfoBean) {
			if(orderInfoBean!=null){
				String name  = orderInfoBean.name;
				String mDate = orderInfoBean.date;
				String mTime = orderInfoBean.time;
				String orderId = orderInfoBean.orderid;
				String orderType = orderInfoBean.type;
				
				Intent intent=null;
				if(Constant.getUser()==null){
					intent =new Intent(context,IndexActivity.class);
				}else{
					if(orderType.equals("1")){
						intent =new Intent(context,MainActivity.class);
						intent.putExtra("orderInfoBean", orderInfoBean);
					}
				}
				
				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder=new Notification.Builder(context);
				builder.setSmallIcon(R.drawable.icon_app);
				builder.setWhen(System.currentTimeMillis());
				builder.setContentTitle("温馨提示");
				builder.setContentText(name +"预订了  " + mDate + "  " + mTime + "的订台");
				builder
				.setAutoCancel(true);
				builder.setDefaults(Notification.DEFAULT_ALL);
				builder.setContentIntent(contentIntent);
				Notification noti = builder.getNotification();
				Random random = new Random();
				int notifyId = random.nextInt();
				
				manager.notify(notifyId, noti);
			}
		}
	
		/**
		 * Reads only the top running task; it returns true when that task's top activity belongs
		 * to another package, and false when the list is empty.
		 */
		public boolean isApplicationBroughtToBackground(final Context context) {
		    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		    if (!tasks.isEmpty()) {
		        ComponentName topActivity = tasks.get(0).topActivity;
		        if (!topActivity.getPackageName().equals(context.getPackageName())) {
		            return true;
		        }
		    }
		    return false;
		}
		
		/**
		 * Looks for the process named like this package and returns on the first match; with no
		 * match it returns false, so handlePass treats the app as in front and posts no
		 * notification.
		 */
		public boolean isBackground(Context context) {
		    ActivityManager activityManager = (ActivityManager) context
		            .getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
		            .getRunningAppProcesses();
		    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		        if (appProcess.processName.equals(context.getPackageName())) {
		            // Any importance below foreground means no screen of the app is in front.
		            if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		                AbLogUtils.i(TAG, String.format("Background App:%s",
		                        appProcess.processName));
		                return true;
		            } else {
		                AbLogUtils.i(TAG, String.format("Foreground App:%s",
		                        appProcess.processName));
		                return false;
		            }
		        }
		    }
		    return false;
		}
	
}
