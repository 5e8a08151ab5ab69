/*
 * Handles the last step of joining a workplace. It shows the current user's profile from
 * Constant.getUser() and, on confirm, posts the uid together with the workplace name received as
 * the "name" extra. initView fills the profile labels, a star rating of up to five images and the
 * head image, but only when the user has a non-empty uid. A server result of "1" opens
 * WorkCheckActivity and sets the cached user's exam flag to "1", while "0" shows a failure toast.
 * The screen registers itself in Constant.WorkplaceActivity3 so that WorkManagerActivity can
 * finish it.
 */
package com.raldaro.helper.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 *  上传个人资料
 */
public class WorkplaceActivity3 extends BaseActivity {
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_sex)
	TextView tv_sex;
	@ViewInject(R.id.tv_age)
	TextView tv_age;
	@ViewInject(R.id.tv_horo)
	TextView tv_horo;
	@ViewInject(R.id.tv_help_id)
	TextView tv_help_id;
	@ViewInject(R.id.tv_birth)
	TextView tv_birth;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	
	@ViewInject(R.id.img_head)
	ImageView img_head;
	@ViewInject(R.id.img_x1)
	ImageView img_x1;
	@ViewInject(R.id.img_x2)
	ImageView img_x2;
	@ViewInject(R.id.img_x3)
	ImageView img_x3;
	@ViewInject(R.id.img_x4)
	ImageView img_x4;
	@ViewInject(R.id.img_x5)
	ImageView img_x5;
	
	@ViewInject(R.id.btn_confirm)
	Button btn_confirm;
	
	@ViewInject(R.id.include_head)
	View include_head;
	
	private RelativeLayout layout_back;
	private TextView tv_title;
	
	private ProgressDialog progressDialog;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workplace3);
		
		ViewUtils.inject(this);
		
		initData();
		initView();
		initListener();
	}
	@Override
	public void initData() {
		// The workplace name is kept for sendJoinBair and is not displayed on this screen.
		name = getIntent().getStringExtra("name");
		
		Constant.WorkplaceActivity3 = this;
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.WorkplaceActivity3 = null;
    }

	@Override
	public void initView() {
		layout_back = (RelativeLayout)include_head.findViewById(R.id.layout_back);

		tv_title = (TextView)include_head.findViewById(R.id.tv_title);
		tv_title.setText("上传个人资料");
		

		UserBean mBean = Constant.getUser();
		// With no user or an empty uid, every label, star and the head image keep their layout
		// defaults.
		if (mBean != null && !TextUtils.isEmpty(mBean.uid))
		{
			// Each value is concatenated with "", so a null field shows as the text "null".
			tv_name.setText(mBean.myname+"");
			tv_age.setText(mBean.age+"");
			tv_horo.setText(mBean.star+"");
			tv_sex.setText(mBean.sex+"");
			tv_help_id.setText(mBean.helperID+"");
			tv_birth.setText(mBean.birth+"");
			tv_phone.setText(mBean.tel+"");
			// eval must be non-null here. It is trimmed and compared as text, so " 3 " lights
			// three stars, while "0", "6" or "3.5" match no branch and leave all stars as laid
			// out.
			String eval = mBean.eval.trim();
			// Each branch selects the first N star images. For example, "2" sets img_x1 and img_x2
			// and leaves img_x3 to img_x5 unchanged.
			if(eval.equals("1")){
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
			}else if (eval.equals("2")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
			}else if (eval.equals("3")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x3.setImageResource(R.drawable.icon_mine_xing_sel);
			}else if (eval.equals("4")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x3.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x4.setImageResource(R.drawable.icon_mine_xing_sel);
			}else if (eval.equals("5")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x3.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x4.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x5.setImageResource(R.drawable.icon_mine_xing_sel);
			}
			
			// A null or empty image leaves mUrl empty, and setHeadImg then shows the default head
			// icon.
			String mUrl = "";
			String image = mBean.image;
			if (!TextUtils.isEmpty(image)) {
				// The first nine characters are compared only when the string is long enough, and
				// shorter values are compared whole. Both branches use the image value as the URL.
				String imagePre = image.length() >= 9 ? image.substring(0, 9) : image;
				if (imagePre.equals("http://wx")) {
					mUrl = mBean.image;
				} 
				else {
					mUrl = mBean.image;
				}
			}
			setHeadImg(mUrl,img_head,mImageLoader);
			
		}
		
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.btn_confirm:
			confirmButtonClick();
			break;
		default:
			break;
		}
	}
	
	void confirmButtonClick()
	{
		// Confirm goes straight to the request, with no confirmation dialog.
		sendJoinBair();
		
	}
	
	/**
	 * 提交加入工作单位的申请
	 */
	void sendJoinBair() {
		// Appending "" turns a null uid or name into "null" rather than failing. The name is also
		// trimmed before it goes into the barname field.
		String uid = Constant.getUser().uid+"";
		String mName = name+"";
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("barname", mName.trim());
		AbLogUtils.i(TAG, "uid:" + uid);
		AbLogUtils.i(TAG, "barname:" + mName);
		
		// Clears the library's static HTTP cache before the POST, as the removal request also
		// does.
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://helper.example/control/JoinBar.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created when the request starts and is dismissed in both
						// onSuccess and onFailure.
						progressDialog =ProgressDialog.show(WorkplaceActivity3.this, null, "正在加入，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:"
								 + responseInfo.result);
						// JoinSuccess runs before the dialog is dismissed and may start
						// WorkCheckActivity.
						JoinSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    " + msg);
						// A network failure only shows a toast and leaves exam unchanged.
						showToast("网络请求异常",0);
						progressDialog.dismiss();
					}
				});
	}
	
	void JoinSuccess(String result) {
		// A null bean or a null result field shows a data-error toast. "1" means joined and "0"
		// means refused. Any other value does nothing visible.
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常",0);
		}else{
			if (mBean.result.equals("1")) {
				// 加入成功
				Intent mIntent = new Intent(WorkplaceActivity3.this,WorkCheckActivity.class);
				// This screen is not finished here. It stays under WorkCheckActivity until
				// WorkManagerActivity's initData finishes it through Constant.WorkplaceActivity3.
				startActivity(mIntent);
				
				// startActivity returns before the new screen is created, so exam is already "1"
				// by the time WorkCheckActivity runs its onCreate.
				Constant.getUser().exam = "1";
			}else if (mBean.result.equals("0")){
				// 加入失败
				showToast("加入失败",0);
				
			}
		}
	}
	
	void backButtonClick()
	{
		finish();
	}
	@Override
	public void initListener() {
		
		layout_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}
	
	void setHeadImg(String url,ImageView imageView,ImageLoader imageLoader)
	{
		// An empty url skips the loader and sets the default icon directly. For a non-empty url,
		// the same icon is used when the URI is empty or loading fails, and the loaded image is
		// cached in memory and on disk.
		if (!TextUtils.isEmpty(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			imageLoader.displayImage(url, imageView, options);
		
		}else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}
	
}
