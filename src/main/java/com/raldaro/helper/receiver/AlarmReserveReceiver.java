/*
 * Turns alarm broadcasts into status-bar notifications. onReceive dispatches on the intent action:
 * a reservation reminder is built from an order bean by the private overload, while note and
 * birthday reminders are formatted into one text line and handed to the public overload. Both
 * overloads pick the index screen as the tap target when Constant.getUser() is null and the main
 * screen otherwise. Only the reservation path puts the order bean on the intent for the main
 * screen. Every notification is dismissed when tapped.
 */
package com.raldaro.helper.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 定台提醒receiver
 */
public class AlarmReserveReceiver extends BroadcastReceiver {
	
	List<Solar> solars = new ArrayList<Solar>();
	private DbUtils mDbUtils;
	
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Utils.getPreDefault(context, "user", "isLogout", "false");
		switch (action) {
		case "ALARM_RESERVE":
			OrderInfoBean orderInfoBean = (OrderInfoBean) intent.getSerializableExtra("orderInfoBean");
			showNotification(context, orderInfoBean);
			break;

			case "ALARM_LABLE":
				SecretaryBean lableBean = (SecretaryBean) intent.getSerializableExtra("secretaryBean");
				// The notify id is the current time in milliseconds cut to an int, so reminders
				// fired in different milliseconds get different ids and do not replace one
				// another.
				showNotification(null,"便签提醒","便签提醒","时间: "+lableBean.getDatetime()+"  内容:"+lableBean.getContent(),context,(int)System.currentTimeMillis());
				break;
			case "ALARM_BIRTHDAY":
				AbLogUtils.e("AlarmReserveReceiver.log", "生日到了");
				SystemContactBean secretaryBean = (SystemContactBean) intent.getSerializableExtra("secretaryBean");
				// A missing days extra reads as 0, which selects the "today" wording below.
				int days = intent.getIntExtra("days",0);
				int year;
				if(secretaryBean.getDatetype()==2){
					//阴历
					year = DateUtils.getAgeLunar(secretaryBean.getTimebucket());
				}else{
					//阳历
					year  = DateUtils.getAgeLunar(secretaryBean.getTimebucket());
				}
				// With days 0 and year 30 the text reads "亲~ 今天是" plus the display name plus
				// "30岁生日"; with days 3 it reads "亲~ 3天后30岁生日" and leaves the name out.
				showNotification(null,"生日提醒","生日提醒",days==0?"亲~ 今天是"+secretaryBean.getDesplayName()+year+"岁生日":"亲~ "+days+"天后"+year+"岁生日",context,(int)System.currentTimeMillis());
				break;
		}
	}

	/*
	 * 点击后跳转
	*/
	public void showNotification(Intent intent, String ticker,
			String title, String content,Context context,
			int notifyId) {
		
		// A null content posts nothing.
		if (content != null) {
			Intent intent2 = null;
			if(Constant.getUser()==null){
				intent2 = new Intent(context, IndexActivity.class);
			}else{
				intent2 = new Intent(context, MainActivity.class);
			}
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Builds the notification with the plain constructor and setLatestEventInfo instead of
			// Notification.Builder.
			Notification notification = new Notification(
					R.drawable.icon_app_notify, ticker,
					System.currentTimeMillis());
			if (intent2 != null) {
				// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending
				// intent, so only the newest notification for the same activity keeps a live tap
				// target.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo(context, title, content,
						pendingIntent);
			} else {
				notification.setLatestEventInfo(context, title, content, null);

			}
			// Plain assignment replaces both fields, so these notifications get only the default
			// sound, and FLAG_AUTO_CANCEL removes them when tapped.
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notifyId, notification);
		}
		
	}
	/**
	 * 显示定台提醒通知
	 * 
	 * @param orderInfoBean
	 */
	private void showNotification(Context context, OrderInfoBean orderInfoBean ) {
		AbLogUtils.i("AlarmReserveReceiver", "showNotification==");
		// A null bean only logs and posts nothing.
		if(orderInfoBean!=null){
			String name  = orderInfoBean.name;
			String mTime = orderInfoBean.time;
			String orderId = orderInfoBean.orderid;
			String orderType = orderInfoBean.type;
			
			Intent intent=null;
			if(Constant.getUser()==null){
				intent =new Intent(context, IndexActivity.class);
			}else{
				intent =new Intent(context, MainActivity.class);
				intent.putExtra("orderInfoBean", orderInfoBean);
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationManager manager = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder=new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.icon_app_notify);
			builder.setTicker("定台提醒!");
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle("客户定台提醒!");
			builder.setContentText(name  +"的定台时间: "+mTime+" 已经快到了!");
			builder.setAutoCancel(true);
			// DEFAULT_ALL asks for the default sound, vibration and lights together.
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setContentIntent(contentIntent);
			Notification noti = builder.getNotification();
			Random random = new Random();
			// A random id lets reservation reminders stack instead of replacing one another.
			int notifyId = random.nextInt();
			
			manager.notify(notifyId, noti);
		}else{
			AbLogUtils.i("AlarmReserveReceiver", "通知栏提示无");
		}
		
	}


	int[] days = {0,1,3,7,14,30};
	
}
