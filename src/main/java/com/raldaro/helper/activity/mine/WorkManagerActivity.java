/*
 * Shows the current user's workplace binding and lets the user remove it. On creation it finishes
 * any of the three join screens still registered in Constant, then fills the workplace and job
 * labels from Constant.getUser(). Tapping remove asks for confirmation, and confirming posts the
 * user's uid. On a result of "1" the cached user fields are reset, MineListener and the refresh
 * handler are notified, and the screen closes.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.fragment.OrderServerFragment;
import com.raldaro.helper.listener.MineListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 *  工作证管理界面
 */
public class WorkManagerActivity extends BaseActivity {
	@ViewInject(R.id.tv_level)
	private TextView tv_level;
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	
	@ViewInject(R.id.btn_remove)
	private Button btn_remove;

	@ViewInject(R.id.include_head)
	private View include_head;
	
	private RelativeLayout layout_back;
	private TextView tv_title;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_manager);
		
		// Injection must run before initView and initListener, because both read the @ViewInject
		// fields, which are still null until this call.
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		// Each slot is set by that screen's initData and reset to null in its onDestroy, so a
		// non-null slot means the screen is still alive and is finished here to take it off the
		// back stack.
		if(Constant.WorkplaceActivity !=null)
		{
			Constant.WorkplaceActivity.finish();
		}
		if(Constant.WorkplaceActivity2 !=null)
		{
			Constant.WorkplaceActivity2.finish();
		}
		if(Constant.WorkplaceActivity3 !=null)
		{
			Constant.WorkplaceActivity3.finish();
		}
	}

	@Override
	public void initView() {
		// layout_back and tv_title sit inside the included header, so they are looked up from
		// include_head rather than injected.
		layout_back = (RelativeLayout)include_head.findViewById(R.id.layout_back);

		tv_title = (TextView)include_head.findViewById(R.id.tv_title);
		tv_title.setText("工作证管理");

		// Appending "" turns a null work value into the text "null" instead of passing null to
		// setText.
		String work = Constant.getUser().work+"";
		String level = Constant.getUser().level+"";
		tv_name.setText(work+"");
		String jobName = Constant.getUser().jobname;
		// The job label keeps its layout text when jobname is null or empty.
		if(!TextUtils.isEmpty(jobName))
		{
			tv_level.setText(jobName);
		}
	}

	@Override
	public void onClick(View v) {
		// Both views are routed here by initListener, and any other id is ignored.
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_remove:
			removeButtonClick();
			break;
		default:
			break;
		}
	}
	void removeButtonClick(){
		// Nothing is sent until the positive button is pressed. The negative button only closes
		// the dialog.
		new AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("您是否要解除绑定?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	sendRemove();
            }})
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	void backButtonClick()
	{
		finish();
	}
	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_remove.setOnClickListener(this);
	}
	
	/**
	 * 解除工作单位绑定
	 */
	void sendRemove() {
		String uid = Constant.getUser().uid;
		RequestParams params = new RequestParams();
		// The uid is the only field in the POST body.
		params.addBodyParameter("uid", uid);
		
		// Clears the library's static HTTP cache before sending, so the request does not reuse an
		// earlier cached response.
		HttpUtils.sHttpCache.clear();
		
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://helper.example/control/RemoveBar.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created when the request starts and is dismissed in both
						// onSuccess and onFailure.
						progressDialog =ProgressDialog.show(WorkManagerActivity.this, null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:" + "意见反馈:"
								+ responseInfo.result);
						// removeSuccess parses the body and may call finish(). The dialog is
						// dismissed after it returns in either case.
						removeSuccess(responseInfo.result);
						progressDialog.dismiss();
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    " + msg);
						// A network failure only shows a toast and leaves the cached user data
						// unchanged.
						showToast("网络请求异常",0);
						progressDialog.dismiss();
					}
				});
	}
	void removeSuccess(String result) {
		// A null bean or a null result field, for example from an unparsable body, shows a
		// data-error toast. "1" means success and "0" means failure. Any other value does nothing
		// visible.
		SimpleResultBean  mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常",0);
		}else{
			if (mBean.result.equals("1")) {
				showToast("解绑成功",0);
				
				// level becomes the string "0", and work and jobname become empty, so later reads
				// of Constant.getUser() see no workplace.
				Constant.getUser().level = 0+"";
				Constant.getUser().work = "";
				Constant.getUser().jobname = "";
				// The notification is sent only after the user fields change, so listeners read
				// the reset values.
				MineListener.notifyAllMine();
				
				// Posts REFRESH_SERVER to the handler kept by MyApplication. The handler must be
				// non-null at this point.
				OrderServerFragment.RefreshHandler handler = MyApplication.getRefreshHandler();
	            Message message = new Message();
	            message.what = Constant.REFRESH_SERVER;
	            handler.sendMessage(message);
	            
	            finish();
				
			}else if (mBean.result.equals("0")){
				showToast("解绑失败",0);
				
			}
		}
	}
}
