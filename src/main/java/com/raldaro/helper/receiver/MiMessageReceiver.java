/*
 * Receives Mi Push callbacks. Notification and command callbacks only log and remember the latest
 * content, topic, alias, registration id and accept-time window in instance fields, while
 * pass-through messages are also parsed as JSON by handlePass. handlePass reads a result
 * discriminator first. It then updates the signed-in user's profile and notifies the profile
 * screen's handler, deletes a stored order, or stores a new order with its goods lines and resets
 * order alarms. Each handled payload then ends with a refresh message to the server order list's
 * handler while a user is signed in.
 */
package com.raldaro.helper.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.OrderInfoGoodsBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.fragment.MineFragment;
import com.raldaro.helper.fragment.OrderServerFragment;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.exception.DbException;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
	/**
	 * Latest values reported by the callbacks; each is overwritten by the next callback that
	 * carries it and is never cleared.
	 */
	private String mEndTime ;
	private String mStartTime ;
	private String mAlias ;
	private String mRegId ;
	private String mTopic ;
	private String mCommand ;
	private String mMessage ;
	private String mReason ;
	private long mResultCode = -1;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.i("com.raldaro.helper", "Pass "+message.toString());
		mMessage = message.getContent() ;
		// Parsing runs before topic or alias are recorded, so if Gson throws on malformed content,
		// neither is recorded.
		handlePass(mMessage) ;
		// A topic takes precedence: the alias is recorded only when the message has no topic.
		if(!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if(!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.i("com.raldaro.helper", "MessageClicked "+message.toString());
		// Content is only stored here; clicked and arrived notifications never reach handlePass.
		mMessage = message.getContent();
		if(!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if(!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.i("com.raldaro.helper", "Notification "+message.toString());
		mMessage = message.getContent();
		if(!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if(!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.i("com.raldaro.helper", "onCommandResult " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// Arguments are read defensively, so a missing list or too few entries yields null instead
		// of an index error; e.g. a one-argument register gives cmdArg1 and a null cmdArg2.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			// Result code 0 marks success; on any other code the previously stored value is kept.
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// accept-time is the only command here that uses both arguments, start first and
				// end second.
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}


	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.i("com.raldaro.helper", "RegisterResult "+message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			}
		}

	}
	//解析推送过来的JSON内容
	void handlePass(String result){
		// Malformed JSON makes Gson throw before any branch runs, and nothing in this method
		// catches it.
		Log.i("com.raldaro.helper","handlePass"+result);
		// The payload is parsed once into SimpleResultBean only to read the result discriminator.
		// "5" means a profile update, "2" deletes a server order, and any other value is parsed a
		// second time as an order. An empty payload or one without result is ignored.
		SimpleResultBean sBean = MyApplication.getGson().fromJson(result, SimpleResultBean.class);
		if(sBean==null||sBean.result==null){
			return;
		}
		//这里因为都用了这个方法，动态修改状态时推送得到的东西是不一样的，要先拿个SimpleResultBean中间人过渡一下
		if(sBean.result.equals("5")) {
			// Nobody signed in yet (e.g. the app was started by the push): nothing to update.
			if (Constant.getUser() == null) {
				return;
			}
			Log.i("mi", "===============================sBean.exam：" + sBean.exam);
			Log.i("mi", "===============================sBean.exam：" + sBean.barname);
			Log.i("mi", "===============================sBean.exam：" + sBean.level);
			// Concatenating with an empty string turns a missing value into the text "null" rather
			// than a null reference.
			Constant.getUser().exam = sBean.exam + "";
			Constant.getUser().work = sBean.barname + "";
			Constant.getUser().level = sBean.level + "";
			MineFragment.UpdateInfoHandler uHandler = MyApplication.getUpdateInfoHandler();
			Message msg = new Message();
			// Sent only if a profile handler is currently registered; the user fields above are
			// updated either way.
			msg.what = 5111 ;
			if (uHandler != null) {
				uHandler.sendMessage(msg) ;
			}
			Log.i("com.raldaro.helper", "Constant.getUser().exam" + Constant.getUser().exam);
			Log.i("com.raldaro.helper", "Constant.getUser().work" + Constant.getUser().work);
			Log.i("com.raldaro.helper", "Constant.getUser().level" + Constant.getUser().level);
		}else if(sBean.result.equals("2")) {
			try {
				// A failed delete is only printed, and the refresh at the end still runs.
				MyApplication.getInstance().databaseHelper.deleteOrderByOrderid(MyApplication.getContext(), sBean.orderid);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else {
			// The same text is parsed again into the full order type; its goods list mycar must be
			// present, since the loop below iterates it directly.
			OrderInfoBean mBean = MyApplication.getGson().fromJson(result,OrderInfoBean.class);
			// The stored uid, as a signed-in user may not be loaded yet when the push arrives.
			mBean.uid = Utils.getPreDefault(MyApplication.getContext(), "user", "uid", "-1");
			// Flags are kept as strings: a pushed order is stored unchecked and unconfirmed, with
			// type "1".
			mBean.isCheck = "0" ;
			mBean.type = "1" ;
			mBean.isConfirm = "0";
			mBean.isCheck = "0";
			for (OrderInfoGoodsBean car:mBean.mycar){
				// Each goods line takes the parent order id so it can be matched to the order; a
				// failing insert is printed and the loop moves on to the next line.
				car.orderid = mBean.orderid;
				AbLogUtils.i("OrderInfoBean","car.orderid"+car.orderid);
				AbLogUtils.i("OrderInfoBean","car.flag"+car.flag);
				AbLogUtils.i("OrderInfoBean","car.name"+car.name);
				AbLogUtils.i("OrderInfoBean","car.num"+car.num);
				AbLogUtils.i("OrderInfoBean","car.pricen"+car.pricen);
				try {
					MyApplication.getInstance().databaseHelper.addOrder(car);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			// Binding is asynchronous: the alarms are reset, and the service unbound, once it is
			// connected, after the order below has been saved.
			AlarmReserveConnection.resetAllOrderAlarm(mBean.uid);
			mBean.myToString();
			try {
				// The order row is added after its goods lines; on failure the error text is also
				// shown as a short toast, since duration 0 is Toast.LENGTH_SHORT.
				MyApplication.getInstance().databaseHelper.addOrder(mBean);
			} catch (DbException e) {
				e.printStackTrace();
				Toast.makeText(MyApplication.getContext(), "" + e.getMessage(), 0).show();
			}
		}
		// The refresh message is sent after each branch while a user is signed in. It uses what
		// 5112 and a messageType of "1".
		OrderServerFragment.RefreshHandler rHandler = MyApplication.getRefreshHandler();
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("messageType", "1");
		msg.setData(bundle);
		msg.what = Constant.REFRESH_SERVER;
		if (Constant.getUser() != null) {
			rHandler.sendMessage(msg);
		}


	}

}
