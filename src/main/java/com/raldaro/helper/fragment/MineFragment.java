/*
 * Shows the signed-in user's profile page and sends requests that switch the user online or
 * offline. The profile data comes from the shared user returned by Constant.getUser().
 * onCreateView inflates and injects the views once, then runs initData, initView and initListener
 * in that order: a handler is registered with the application, the profile is filled in, clicks
 * are wired, and the fragment is registered with MineListener so notifyMine can repaint it.
 * Tapping the state row opens a popup whose buttons post an online or offline request. A parsed
 * reply of "1" updates the state field and its label.
 */
package com.raldaro.helper.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.mine.AboutActivity;
import com.raldaro.helper.activity.mine.BrowsePicActivity;
import com.raldaro.helper.activity.mine.FeedbackActivity;
import com.raldaro.helper.activity.mine.InfomationCheckActivity;
import com.raldaro.helper.activity.mine.PerformanceActivity;
import com.raldaro.helper.activity.mine.SettingActivity;
import com.raldaro.helper.activity.mine.WorkCheckActivity;
import com.raldaro.helper.activity.mine.WorkManagerActivity;
import com.raldaro.helper.activity.mine.WorkplaceActivity;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.MineListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ViewUtil;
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

import java.util.ArrayList;

/**
 * Implementing MineListener.OnMineListener lets other code ask this fragment to repaint the
 * profile through notifyMine, once initListener has registered it.
 */
public class MineFragment extends BaseFragment implements MineListener.OnMineListener {

	/**
	 * Filled in by ViewUtils.inject in onCreateView. initUserView shows this row only for a user
	 * who has a job name and a level other than "0".
	 */
	@ViewInject(R.id.ll_state)
	private LinearLayout ll_state;
	@ViewInject(R.id.tv_state)
	private TextView tv_state;

	/**
	 * These six rows are looked up by hand in initView rather than injected, so they stay null
	 * until initView runs, and initListener must come after it.
	 */
	private RelativeLayout relative_information;
	private RelativeLayout relative_performance;
	private RelativeLayout relative_setting;
	private RelativeLayout relative_workplace;
	private RelativeLayout relative_about;
	private RelativeLayout relative_feedback;
	/**
	 * The same instance is handed to the application in initData; messages posted to it refresh
	 * the profile.
	 */
	private UpdateInfoHandler updateInfoHandler;
	@ViewInject(R.id.img_head)
	private ImageView img_head;

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_horo)
	private TextView tv_horo;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.tv_help_id)
	private TextView tv_help_id;
	@ViewInject(R.id.tv_level)
	private TextView tv_level;
	@ViewInject(R.id.tv_workplace)
	private TextView tv_workplace;

	/**
	 * Star icons for the rating. initUserView only switches them to the selected drawable; nothing
	 * in this class switches one back.
	 */
	@ViewInject(R.id.img_x1)
	private ImageView img_x1;
	@ViewInject(R.id.img_x2)
	private ImageView img_x2;
	@ViewInject(R.id.img_x3)
	private ImageView img_x3;
	@ViewInject(R.id.img_x4)
	private ImageView img_x4;
	@ViewInject(R.id.img_x5)
	private ImageView img_x5;

	// 1:在线 0:离线
	private int state = 1;
	/**
	 * Shared by both requests: onStart assigns it and onSuccess or onFailure dismisses whatever it
	 * refers to at that moment.
	 */
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives view recreation, so inflation, injection and listener setup run once
		// per fragment instance and later calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine, null);
			ViewUtils.inject(this, rootView);
			initData();
			initView();
			initListener();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			AbLogUtils.i(TAG, "tv_state");
			browseHead();
			break;
		case R.id.ll_state:
			AbLogUtils.i(TAG, "tv_state");
			state();
			break;
		case R.id.relative_information:
			AbLogUtils.i(TAG, "relative_information");
			information();
			break;
		case R.id.relative_workplace:
			AbLogUtils.i(TAG, "relative_workplace");
			workplace();
			break;
		case R.id.relative_performance:
			AbLogUtils.i(TAG, "relative_performance");
			performance();
			break;
		case R.id.relative_setting:
			AbLogUtils.i(TAG, "relative_setting");
			setting();
			break;
		case R.id.relative_feedback:
			AbLogUtils.i(TAG, "relative_feedback");
			feedback();
			break;
		case R.id.relative_about:
			AbLogUtils.i(TAG, "relative_about");
			about();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a one-item list holding the user's head image and opens the picture browser at
	 * position 0. The id "123" is a fixed value set on every call.
	 */
	private void browseHead() {
		Intent mIntent = new Intent(getActivity(), BrowsePicActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<MyPhotoAlbumBean> mInfoPicList = new ArrayList<MyPhotoAlbumBean>();
		mInfoPicList.clear();
		MyPhotoAlbumBean bean = new MyPhotoAlbumBean();
		bean.id = "123";
		bean.img = Constant.getUser().image;
		mInfoPicList.add(bean);

		bundle.putSerializable("list", mInfoPicList);
		mIntent.putExtra("position", 0);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}

	/**
	 * The popup opens only for level "1" to "5"; for "0" or any other value the tap does nothing.
	 */
	private void state() {
		String level = Constant.getUser().level;
		if (level.equals("1") || level.equals("2") || level.equals("3")
				|| level.equals("4") || level.equals("5")) {
			showPopupWindow();
		}
	}

	private void showPopupWindow() {
		AbLogUtils.i(TAG, "showPopupWindow");
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_state, null);
		// Passing true makes the popup focusable from the start, so it takes key and touch events
		// while shown.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button btn_up = (Button) contentView.findViewById(R.id.btn_up);
		Button btn_down = (Button) contentView.findViewById(R.id.btn_down);

		// 设置按钮的点击事件
		btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going online sends a request only when the user is currently offline; otherwise
				// the button just closes the popup.
				if (state == 0) {
					sendLogin();
				}
				popupWindow.dismiss();
			}
		});

		btn_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going offline sends a request only when the user is currently online.
				if (state == 1) {
					sendLogout();
				}
				popupWindow.dismiss();
			}
		});

		// The transparent ColorDrawable set a few lines below replaces this drawable before the
		// popup is shown.
		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		/**
		 * 设置触摸外面时消失
		 */
		popupWindow.setFocusable(true);
		// Together with focusable and a non-null background, this makes a touch outside the popup
		// dismiss it.
		popupWindow.setOutsideTouchable(true);
		// 0x000000 has an alpha of zero, so this background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(cd);
		/**
		 * 设置背景颜色变暗
		 */
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Dims the whole activity window to 85% opacity while the popup is open. The dismiss
		// listener below puts it back to 1f, so every way of closing the popup restores the
		// window.
		lp.alpha = 0.85f;
		getActivity().getWindow().setAttributes(lp);

		popupWindow.update();

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
		// 设置好参数之后再show
		int x = ViewUtil.dip2px(mContext, 70f);
		int y = ViewUtil.dip2px(mContext, 10f);
		// The popup drops below tv_state, shifted 70dp to the left and 10dp down from its anchor.
		popupWindow.showAsDropDown(tv_state, -x, y);
	}

	private void modifyHead() {
		String mUrl = Constant.getUser().image;
		setHeadImg(mUrl, img_head, mImageLoader);
	}

	private void setting() {
		Intent mIntent = new Intent(mActivity, SettingActivity.class);
		startActivity(mIntent);
	}

	private void information() {
		Intent mIntent = new Intent(mActivity, InfomationCheckActivity.class);
		startActivity(mIntent);
	}

	/**
	 * Users with exam "1" always go to the check screen, whatever their level. Otherwise level "0"
	 * opens WorkplaceActivity, any other non-empty level opens WorkManagerActivity, and an empty
	 * or null level does nothing.
	 */
	private void workplace() {
		// exam为1时必须先验证
		if (Constant.getUser().exam.equals("1")) {
			Intent mIntent = new Intent(mActivity, WorkCheckActivity.class);
			startActivity(mIntent);
		} else {// 不需验证，直接跳转
			String level = Constant.getUser().level;
			if (!TextUtils.isEmpty(level)) {
				if (level.equals("0")) {
					Intent mIntent = new Intent(mActivity, WorkplaceActivity.class);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(mActivity, WorkManagerActivity.class);
					startActivity(mIntent);
				}
			}
		}
		
	}

	private void performance() {
		Intent mIntent = new Intent(mActivity, PerformanceActivity.class);
		startActivity(mIntent);
	}

	private void about() {
		Intent mIntent = new Intent(mActivity, AboutActivity.class);
		startActivity(mIntent);
	}

	private void feedback() {
		Intent mIntent = new Intent(mActivity, FeedbackActivity.class);
		startActivity(mIntent);
	}

	@Override
	public void initData() {
		// The handler is created here during onCreateView, so it binds to the main thread's looper
		// and handleMessage runs on the UI thread. getActivity() must be non-null at this point.
		updateInfoHandler = new UpdateInfoHandler();
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		myApp.setUpdateInfoHandler(updateInfoHandler);
	}

	@Override
	public void initView() {
		relative_information = (RelativeLayout) rootView
				.findViewById(R.id.relative_information);
		relative_performance = (RelativeLayout) rootView
				.findViewById(R.id.relative_performance);
		relative_setting = (RelativeLayout) rootView
				.findViewById(R.id.relative_setting);
		relative_workplace = (RelativeLayout) rootView
				.findViewById(R.id.relative_workplace);
		relative_about = (RelativeLayout) rootView
				.findViewById(R.id.relative_about);
		relative_feedback = (RelativeLayout) rootView
				.findViewById(R.id.relative_feedback);
		initUserView();
	}

	/**
	 * Does nothing when there is no user or the uid is empty, so the views keep whatever text they
	 * already show.
	 */
	private void initUserView() {
		UserBean mBean = Constant.getUser();
		if (mBean != null &&!TextUtils.isEmpty(mBean.uid)) {

			// Appending "" turns a null field into the text "null" rather than throwing.
			tv_name.setText(mBean.myname + "");
			tv_age.setText(mBean.age + "");
			tv_horo.setText(mBean.star + "");
			tv_sex.setText(mBean.sex + "");
			tv_help_id.setText(mBean.helperID + "");
			String level = mBean.level.trim();
			String jobName = mBean.jobname;
			// There are three outcomes. With no job name, the state row is hidden and level and
			// workplace are cleared. With a job name and level "0", both are cleared but the state
			// row keeps its current visibility. Otherwise the job name, workplace and state row
			// are shown.
			if (!TextUtils.isEmpty(jobName)) {
				if (level.equals("0")) {
					tv_level.setText("");
					tv_workplace.setText("");
				} else {
					tv_level.setText(jobName);
					tv_workplace.setText(mBean.work + "");
					ll_state.setVisibility(View.VISIBLE);
					tv_state.setVisibility(View.VISIBLE);
				}
			} else {
				ll_state.setVisibility(View.GONE);
				tv_level.setText("");
				tv_workplace.setText("");
			}
			// A rating from "1" to "5" selects that many stars from the left; for example, "3"
			// selects img_x1 to img_x3. Any other value leaves the stars as they are.
			String eval = mBean.eval.trim();
			// 评价
			if (eval.equals("1")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
			} else if (eval.equals("2")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
			} else if (eval.equals("3")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x3.setImageResource(R.drawable.icon_mine_xing_sel);
			} else if (eval.equals("4")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x3.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x4.setImageResource(R.drawable.icon_mine_xing_sel);
			} else if (eval.equals("5")) {
				img_x1.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x2.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x3.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x4.setImageResource(R.drawable.icon_mine_xing_sel);
				img_x5.setImageResource(R.drawable.icon_mine_xing_sel);
			}
			// An empty or null image leaves mUrl empty, so setHeadImg shows the default head
			// instead of calling the loader.
			String mUrl = "";
			String image = mBean.image;
			if (!TextUtils.isEmpty(image)) {
				// 判断图片地址是否以http://wx开头
				if (image.startsWith("http://wx")) {
					mUrl = mBean.image;
				} else {
					mUrl = mBean.image;
				}
			}
			AbLogUtils.i(TAG, "mUrl:" + mUrl);
			setHeadImg(mUrl, img_head, mImageLoader);
		}

	}

	@Override
	public void initListener() {
		relative_information.setOnClickListener(this);
		relative_performance.setOnClickListener(this);
		relative_setting.setOnClickListener(this);
		relative_workplace.setOnClickListener(this);
		relative_about.setOnClickListener(this);
		relative_feedback.setOnClickListener(this);
		ll_state.setOnClickListener(this);
		img_head.setOnClickListener(this);
		// The registration is removed in onDestroy rather than when the view goes away, so it
		// lasts for the whole life of the fragment instance.
		MineListener.setListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MineListener.removeListener(this);
	}

	/**
	 * A non-empty url is loaded through Universal Image Loader with memory and disk caching, and
	 * the default head is shown if loading fails. An empty url sets the default head directly.
	 */
	private void setHeadImg(String url, ImageView imageView,
			ImageLoader imageLoader) {
		if (!TextUtils.isEmpty(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true).cacheOnDisc(true).build();
			imageLoader.displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}

	/**
	 * Repaints the profile from whatever Constant.getUser() holds now.
	 */
	@Override
	public void notifyMine() {
		initUserView();
	}

	/**
	 * 上线请求接口:
	 * 
	 * 参数：uid 返回:result=1 上线成功
	 * result= 0上线失败
	 * */
	private void sendLogin() {
		// Posts the uid as a form body. The shared xUtils HTTP cache is cleared first so the reply
		// comes from the server and not from an earlier cached response.
		String uid = Constant.getUser().uid;

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example/control/LineLogin.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created against getActivity() when the request starts and
						// closed by either callback.
						progressDialog = ProgressDialog.show(getActivity(),
								null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:意见反馈:" + responseInfo.result);
						// loginSuccess runs before the dismiss; a reply that does not parse is
						// shown as 数据异常, so the dialog is always closed.
						loginSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the state field and label are left unchanged.
						Log.v(TAG, " error  " + error + "msg    " + msg);
						showToast("网络请求异常", 0);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * A parsed result of "1" sets state to 1 and the label to online. "0" only shows a failure
	 * toast. Any other non-null result changes nothing and shows nothing.
	 */
	private void loginSuccess(String result) {
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("1")) {
			showToast("上线成功", 0);
			state = 1;
			tv_state.setText("在线");
		} else if (mBean.result.equals("0")) {
			showToast("上线失败", 0);
		}
	}

	/**
	 * 下线请求接口: 参数：uid 返回:result=1
	 * 下线成功 result= 0下线失败
	 * */
	private void sendLogout() {
		// Mirrors sendLogin with the logout endpoint: same uid body, the same cache clearing and
		// the same dialog handling.
		String uid = Constant.getUser().uid;

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		HttpUtils.sHttpCache.clear();
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				"https://api.example/control/Logout.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(getActivity(),
								null, "正在提交，请稍后……");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AbLogUtils.i(TAG, "接收请求消息:意见反馈:" + responseInfo.result);
						logoutSuccess(responseInfo.result);
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v(TAG, " error  " + error + "msg    " + msg);
						showToast("网络请求异常", 0);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * A result of "1" sets state to 0 and the label to offline. As with login, a result other than
	 * "1" or "0" is silently ignored.
	 */
	private void logoutSuccess(String result) {
		// A body that is empty or not JSON, or a null result, shows "数据异常".
		SimpleResultBean mBean = Utils.toResultBean(result);
		if (mBean == null || mBean.result == null) {
			showToast("数据异常", 0);
		} else if (mBean.result.equals("1")) {
			showToast("下线成功", 0);
			state = 0;
			tv_state.setText("离线");
		} else if (mBean.result.equals("0")) {
			showToast("下线失败", 0);
		}
	}

	/** 绑定酒吧成功后提示并刷新用户信息 */
	public final class UpdateInfoHandler extends Handler {

		/**
		 * Only message code 5111 is acted on; every other message goes no further than the base
		 * Handler. The toast uses the application context, so it does not need an attached
		 * activity, and then the profile is refilled from the shared user.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 5111) {
				AbLogUtils.i(TAG, "绑定酒吧=============");
				Toast toast = Toast.makeText(MyApplication.getInstance()
						.getApplicationContext(), "绑定酒吧成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				initUserView();
			}
		}

	}

}
