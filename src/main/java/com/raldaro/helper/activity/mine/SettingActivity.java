/*
 * Settings screen for the signed-in user. On open it restores three switches, voice, shake and
 * auto, from the setting preferences, and hides the change-password row when an openid is stored;
 * every toggle writes its new state back at once. The phone, order and secretary rows open other
 * screens, and the exit button signs the user out. Users whose level ends in 1, 2 or 3 first post
 * a logout to the server and clear stored login data on success, while other users go straight
 * back to login. Returning to login means sending INDEX_SHOW_LOGIN to the index handler and then
 * destroying all collected activities.
 */
package com.raldaro.helper.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.phone.ContactCloudBackupActivity;
import com.raldaro.helper.activity.secretary.SecretaryManageActivity;
import com.raldaro.helper.activity.secretary.WarnBirthdayActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ActivityCollector;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Random;

public class SettingActivity extends BaseActivity {
	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title;
	@ViewInject(R.id.relative_modify_pwd2)
	private RelativeLayout relative_modify_pwd;
	@ViewInject(R.id.btn_exit)
	private Button btn_exit;
	
	@ViewInject(R.id.cb_voice)
	private CheckBox cb_voice;
	@ViewInject(R.id.cb_shake)
	private CheckBox cb_shake;
	@ViewInject(R.id.cb_auto)
	private CheckBox cb_auto;

	@ViewInject(R.id.relative_alarm_order)
	private RelativeLayout relative_alarm_order;
	@ViewInject(R.id.relative_alarm_screct)
	private RelativeLayout relative_alarm_screct;
	
	@ViewInject(R.id.relative_phone_manager)
	private RelativeLayout relative_phone_manager;

	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		// Each switch defaults to "1" when nothing is stored; in the checks below any value other
		// than "0" turns the switch on, so only an explicit "0" turns it off.
		String voice = Utils.getPreDefault(SettingActivity.this, "setting","voice_check", "1");
		String shake = Utils.getPreDefault(SettingActivity.this, "setting","shake_check", "1");
		Utils.getPreDefault(SettingActivity.this, "setting","wifi_check", "1");
		String auto = Utils.getPreDefault(SettingActivity.this, "setting","auto_check", "1");

		
		if(voice.equals("1")){
			cb_voice.setChecked(true);
		}else if(voice.equals("0")){
			cb_voice.setChecked(false);
		}else{
			cb_voice.setChecked(true);
		}
		
		if(shake.equals("1")){
			cb_shake.setChecked(true);
		}else if(shake.equals("0")){
			cb_shake.setChecked(false);
		}else{
			cb_shake.setChecked(true);
		}
		
		if(auto.equals("1")){
			cb_auto.setChecked(true);
		}else if(auto.equals("0")){
			cb_auto.setChecked(false);
		}else{
			cb_auto.setChecked(true);
		}
		
		
		
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("设置");
		String openid = Constant.getUser().openid;
		// With the row gone its click never fires, so users with a stored openid cannot reach the
		// change-password screen from here.
		if (!TextUtils.isEmpty(openid)) {
			// 微信
			relative_modify_pwd.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.relative_modify_pwd2: // 修改登录密码
			modifyPwdButtonClick();
			break;
		case R.id.relative_phone_manager: //电话管理 
			phoneButtonClick();
			break;
		case R.id.relative_alarm_order: //业绩通知
			orderButtonClick();
			break;
		case R.id.relative_alarm_screct://秘书发短信 
			screctButtonClick();
			break;
		case R.id.btn_exit:// 退出当前用户
			exitButtonClick();
			
			break;
		default:
			break;
		}
	}
	
	private void phoneButtonClick() {
		Intent contactbackupintent=new Intent(mContext,ContactCloudBackupActivity.class);
		startActivity(contactbackupintent);

		
	}

	private void orderButtonClick() {
		Intent mIntent =new Intent(mContext,SettingOrderAlarmActivity.class);
		startActivity(mIntent);
		
	}
	
	//生日提醒
	private void birthdayRemindClick(){
		Intent mIntent = new Intent(mContext,WarnBirthdayActivity.class);
		mIntent.putExtra("type", 3);
		startActivity(mIntent);
	}

	private void screctButtonClick() {
		    Intent intent=new Intent(mContext,SecretaryManageActivity.class);
		    startActivity(intent);
	}
	
	// 退出当前用户
	private void exitButtonClick() {

		
		// Levels ending in 1, 2 or 3 go through the server logout. Any other level only returns to
		// login, without clearing the stored user fields or unbinding the push alias.
		String level = Constant.getUser().level;
		if(!(level.endsWith("1")||level.endsWith("2")||level.endsWith("3"))){
			IndexActivity.IndexHandler handler = MyApplication.getIndexHandler();
			Message message = new Message();
			// Same two steps as after a successful server logout: ask the index handler to show
			// login, then close every activity ActivityCollector holds.
			message.what = Constant.INDEX_SHOW_LOGIN;
			handler.sendMessage(message);
			
			ActivityCollector.destoryAllActivity();
		}else{
			sendLogout();
		}

	}


	/**
	 * Posts only the uid. The dialog opened in onStart is dismissed on both success and failure,
	 * and a successful reply is interpreted by logoutSuccess.
	 */
	private void sendLogout(){
			String uid = Constant.getUser().uid;
			
			RequestParams  params  = new RequestParams();
			params.addBodyParameter("uid", uid);
			HttpUtils.sHttpCache.clear();
			mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/control/Logout.php", params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();		
				    progressDialog = ProgressDialog.show(SettingActivity.this, null, "正在提交，请稍后……");	
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					AbLogUtils.i(TAG, "接收请求消息:意见反馈:"+responseInfo.result);
					logoutSuccess(responseInfo.result);
					progressDialog.dismiss();			
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					AbLogUtils.i(TAG, " error  " + error + "msg    " + msg);	
					showToast("网络请求异常",0);	
					progressDialog.dismiss();
				}
			});
	}
		
	private void logoutSuccess(String result) {
	
		// A result of "1" means the server accepted the logout and "0" that it refused; a null
		// result shows a data error, and any other value gets no response from this screen.
		SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
		if(mBean.result==null){
			showToast("数据异常",0);
		}else if(mBean.result.equals("1")){
			// Blanks the stored openid, nickname, headimgurl, sex and password under the user
			// preferences; other user keys are left as they were.
			Utils.savePre(this, "user","openid", "");
			Utils.savePre(this, "user", "nickname", "");
			Utils.savePre(this, "user", "headimgurl", "");
			Utils.savePre(this, "user", "sex", "");
			Utils.savePre(this, "user", "password", "");		
			  // 取消与个推的绑定
			PushManager.getInstance().unBindAlias(SettingActivity.this,
					Constant.getUser().uid, true);
			// isLogout is stored as the string "true", in the same string-valued preference store
			// as the other user fields.
			Utils.savePre(SettingActivity.this,"user","isLogout", "true");
			
			IndexActivity.IndexHandler handler = MyApplication.getIndexHandler();
			Message message = new Message();
			message.what = Constant.INDEX_SHOW_LOGIN;
			handler.sendMessage(message);
			
			ActivityCollector.destoryAllActivity();
		}else if (mBean.result.equals("0")) {
			showToast("下线失败",0);	
		}
	}

	// 取消授权微信
	private void CancelSSO() {
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.login");
		mController.deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.SocializeClientListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {

					}
				});
	}

	private void modifyPwdButtonClick() {
		Intent mIntent = new Intent(this, ModefyPwdActivity.class);
		startActivity(mIntent);
	}

	private void backButtonClick() {
		SettingActivity.this.finish();
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		relative_modify_pwd.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		
		// Listeners are attached only after initView has restored the checked states, so that
		// restoring does not trigger a write. From here each toggle saves "1" for on and "0" for
		// off under the key initView reads.
		cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String check;
				if(isChecked){
					check = "1";
				}else{
					check = "0";
				}
				
				Utils.savePre(mContext, "setting", "voice_check", check);
			}
		});
		
		cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String check;
				if(isChecked){
					check = "1";
				}else{
					check = "0";
				}
				
				Utils.savePre(mContext, "setting", "shake_check", check);
			}
		});
		
		cb_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String check;
				if(isChecked){
					check = "1";
				}else{
					check = "0";
				}
				
				Utils.savePre(mContext, "setting", "auto_check", check);
			}
		});
		
		relative_alarm_screct.setOnClickListener(this);
		relative_alarm_order.setOnClickListener(this);
		relative_phone_manager.setOnClickListener(this);
	}

	
	
	

	/**
	 * Each of 2500 iterations builds a contact for the current uid, named with two random
	 * ideographs and using the current time in milliseconds as phone number, and saves it through
	 * myAppUtils. Names can repeat, and numbers repeat when two iterations fall in the same
	 * millisecond.
	 */
	class MyThread extends Thread{
		private int tickets = 10;
		@Override
		public void run() {
			RandomHan han = new RandomHan();
			for(int i=0;i<2500;i++){
				AbLogUtils.i(TAG, "count:"+i);
				SystemContactBean systemContactBean = new SystemContactBean();
				systemContactBean.setUserid(Integer.parseInt(Constant.getUser().uid));
				systemContactBean.setDesplayName(han.getRandomHan()+""+han.getRandomHan());
				String phone = System.currentTimeMillis()+"";
				systemContactBean.setPhoneNum(phone);
				myAppUtils.toSaveContactForSystem(systemContactBean).getContactId();
			}
		}
	}
	
	// random character from the CJK unified ideographs block
	class RandomHan{
	    private Random ran=new Random();
	    /**
	     * Count of code points from 0x4E00 to 0x9FA5 inclusive: 40869 - 19968 + 1 = 20902.
	     * nextInt(delta) returns 0 to 20901, so getRandomHan yields 0x4E00 to 0x9FA5.
	     */
	    private static final int delta=0x9fa5-0x4e00+1;
	    public char getRandomHan(){
	        return (char)(0x4e00+ran.nextInt(delta));
	    }
}
	
}
