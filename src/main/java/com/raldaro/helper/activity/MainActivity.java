package com.raldaro.helper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.mine.PerformanLocalActivity;
import com.raldaro.helper.activity.phone.PhoneManageActivity;
import com.raldaro.helper.activity.secretary.AddBirthdayActivity;
import com.raldaro.helper.activity.secretary.NewAddLableActivity;
import com.raldaro.helper.activity.secretary.SecretaryManageActivity;
import com.raldaro.helper.bean.Bimp;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.dialog.ButtonDialog;
import com.raldaro.helper.fragment.CareFragment;
import com.raldaro.helper.fragment.MineFragment;
import com.raldaro.helper.fragment.OrderFragment;
import com.raldaro.helper.fragment.PhoneFragment;
import com.raldaro.helper.fragment.SecretaryFragment;
import com.raldaro.helper.listener.BottomMessageListener;
import com.raldaro.helper.listener.ButtonDailogListener;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.ActivityCollector;
import com.raldaro.helper.utils.FileUtils;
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
 * @Description : 主界面
 */
public class MainActivity extends BaseActivity implements BottomMessageListener.OnBottomMessageListener {

    private static final int CONTACT_CHANGE = 1;

    @ViewInject(R.id.include_top)
    private View include_top;
    private TextView tv_title, tv_left, tv_right;
    private ImageView img_add_table;
    @ViewInject(R.id.include_bottom)
    private View include_bottom;
    private ImageView img_bottom_bg;
    private RelativeLayout relative_order, relative_phone, relative_mine,
            relative_care, relative_secretary, relative_msssage;
    private ImageButton btn_order, btn_phone, btn_mine, btn_secretary, btn_care;
    private TextView tv_msg_count;

    private long exitTime = 0;

    // 订单、电话、账户、小秘书、关怀对应的Fragment
    private Fragment orderFragment, phoneFragment, mineFragment,
            secretaryFragment, careFragment;

    private MyApplication myApplication;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this); // 注入view和事件
        initData();
        initView();
        initListener();
        // The order tab is selected on startup without calling resetImgs, because every icon still
        // has its layout drawable at that point.
        setSelect(0);

        // Reaching this screen marks the user as logged in again.
        Utils.savePre(MainActivity.this, "user", "isLogout", "false");

        // The order settings get their defaults only on the first launch. isFirst is then set to
        // "false", so later launches keep whatever the user changed.
        if(Utils.getPreDefault(MainActivity.this, "user", "isFirst", "true").equals("true")){
            Utils.savePre(MainActivity.this, "setting_order", "record", "10");
            Utils.savePre(MainActivity.this, "setting_order", "cb_remind", "1");
        }
        Utils.savePre(MainActivity.this, "user", "isFirst", "false");


        String tel = Constant.getUser().phone;
        // Opening from a notification is handled only when a user phone is stored. The order
        // passed in the intent then decides which detail screen opens.
        if(!TextUtils.isEmpty(tel)){
            OrderInfoBean bean = (OrderInfoBean)getIntent().getSerializableExtra("orderInfoBean");
            if(bean != null){
                AbLogUtils.i(TAG, "从通知栏进入");
                Intent intent;
                // Type "1" opens the server order screen. Any other type opens the local
                // performance screen with "type" = "2".
                if(bean.type.equals("1")){
                    intent = new Intent(MainActivity.this, OrderInfoServerActivity.class);
                    intent.putExtra("orderInfoBean", bean);
                }else{
                    intent = new Intent(MainActivity.this, PerformanLocalActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("orderInfoBean", bean);
                }
                startActivity(intent);
            }
        }
        myAppUtils.checkUpdate(this);
    }

    @Override
    public void initData() {
        // Every other collected activity is closed first, so this screen becomes the only one in
        // the stack.
        ActivityCollector.destoryAllExceptSelf(this);
        myApplication = MyApplication.getInstance();
        // The reminder service is started with the current user's uid every time this screen is
        // created.
        Intent mIntent = new Intent(myApplication, AlarmReserveService.class);
        mIntent.putExtra("uid", Constant.getUser().uid);
        startService(mIntent);

        // 初始化个推服务
        initGeTui();

    }

    private void initGeTui() {
        AbLogUtils.i(TAG, "初始化个推");
        // 个推CloudSdk.
        PushManager.getInstance().initialize(getApplicationContext());
    }

    @Override
    public void initView() {
        tv_title = (TextView) include_top.findViewById(R.id.tv_title);
        tv_left = (TextView) include_top.findViewById(R.id.tv_left);
        tv_right = (TextView) include_top.findViewById(R.id.tv_right);
        include_top.findViewById(R.id.layout_back).setVisibility(View.GONE); // 主界面没有返回
        img_add_table = (ImageView) include_top
                .findViewById(R.id.img_add_table);

        img_bottom_bg = (ImageView) include_bottom
                .findViewById(R.id.img_bottom_bg);
        relative_order = (RelativeLayout) include_bottom
                .findViewById(R.id.relative_order);
        relative_phone = (RelativeLayout) include_bottom
                .findViewById(R.id.relative_phone);
        relative_mine = (RelativeLayout) include_bottom
                .findViewById(R.id.relative_mine);
        relative_care = (RelativeLayout) include_bottom
                .findViewById(R.id.relative_care);
        relative_secretary = (RelativeLayout) include_bottom
                .findViewById(R.id.relative_secretary);
        relative_msssage = (RelativeLayout) include_bottom.findViewById(R.id.relative_msssage);
        tv_msg_count = (TextView) include_bottom.findViewById(R.id.tv_msg_count);
        btn_order = (ImageButton) include_bottom.findViewById(R.id.btn_order);
        btn_phone = (ImageButton) include_bottom.findViewById(R.id.btn_phone);
        btn_mine = (ImageButton) include_bottom.findViewById(R.id.btn_mine);
        btn_secretary = (ImageButton) include_bottom
                .findViewById(R.id.btn_secretary);
        btn_care = (ImageButton) include_bottom.findViewById(R.id.btn_care);
    }

    @Override
    public void initListener() {
        relative_order.setOnClickListener(this);
        relative_phone.setOnClickListener(this);
        relative_mine.setOnClickListener(this);
        relative_secretary.setOnClickListener(this);
        relative_care.setOnClickListener(this);
        // This activity registers as the badge listener here and unregisters in onDestroy. This
        // keeps the static listener from holding a destroyed activity.
        BottomMessageListener.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BottomMessageListener.removeListener(this);
    }

    @Override
    public void onClick(View v) {
        // All tab icons are set back to their normal drawable before the selected tab sets its
        // "_sel" drawable. Without this, more than one icon would look selected.
        resetImgs();
        switch (v.getId()) {
            case R.id.relative_order:
                orderRelativeClick();
                break;
            case R.id.relative_phone:
                phoneRelativeClick();
                break;
            case R.id.relative_mine:
                mineRelativeClick();
                break;
            case R.id.relative_secretary:
                secretaryRelativeClick();
                break;
            case R.id.relative_care:
                careRelativeClick();
                break;
        }
    }

    /************* Fragment的初始化 ************/

    /**
     * 关怀
     */
    private void careRelativeClick() {
        setSelect(4);
    }

    /**
     * 小秘书
     */
    private void secretaryRelativeClick() {
        setSelect(3);
    }

    /**
     * 账户
     */
    private void mineRelativeClick() {
        setSelect(2);
    }

    /**
     * 电话
     */
    private void phoneRelativeClick() {
        setSelect(1);


    }

    /**
     * 订单
     */
    private void orderRelativeClick() {
        setSelect(0);
    }

    /**
     * 点击底部tab时初始化Fragment
     *
     * @param index
     */

    private void setSelect(int index) { // 选择某个fragment
        // Every tab switch runs as one transaction. All existing fragments are hidden first, then
        // only the chosen one is added or shown, so exactly one tab is visible after commit.
        FragmentManager fm = getSupportFragmentManager(); // 获取Fragment的管理类
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏所有fragment
        hideFragment(transaction);
        // The shared top bar is reset before each tab sets its own title, buttons and visibility.
        // Without this, the buttons of the previous tab would stay on screen.
        tv_right.setVisibility(View.GONE);
        tv_left.setVisibility(View.GONE);
        img_add_table.setVisibility(View.GONE);
        // Only the phone, secretary and care tabs fill the shared bar; the others have their own.
        include_top.setVisibility(index == 1 || index >= 3 ? View.VISIBLE : View.GONE);
        // 更改图片

        switch (index) {
            case 0:
                // Each fragment is created and added only once, on its first selection. Later
                // selections just show the same instance, so its state survives tab changes.
                if (orderFragment == null) {
                    orderFragment = new OrderFragment();
                    transaction.add(R.id.id_content, orderFragment);
                } else {
                    transaction.show(orderFragment);
                }
                btn_order.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tab_order_sel));
                break;
            case 1:
                if (phoneFragment == null) {
                    phoneFragment = new PhoneFragment();

                    transaction.add(R.id.id_content, phoneFragment);
                } else {
                    transaction.show(phoneFragment);
                }
                btn_phone.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tab_phone_sel));
                tv_title.setText("电话簿");
                tv_right.setText("添加");
                tv_left.setText("管理");
                tv_left.setVisibility(View.VISIBLE);
                tv_right.setVisibility(View.VISIBLE);
                // tv_left and tv_right are shared by several tabs. Their click listeners are set
                // again every time this tab is selected, replacing the ones a previous tab
                // installed.
                tv_left.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,
                                PhoneManageActivity.class);
                        startActivity(intent);
                    }
                });

                tv_right.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The shared picture list and its directory are cleared before the add
                        // screen opens, so images from an earlier edit do not carry over.
                        Bimp.drrs.removeAll(Bimp.drrs);
                        FileUtils.deleteDir();

                        Intent add = new Intent(mContext,
                                AddBirthdayActivity.class);
                        // "type" 1 opens the add screen from the phone book, and 2 opens it from
                        // the secretary tab.
                        add.putExtra("type", 1);
                        startActivity(add);

                    }
                });


                break;
            case 2:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.id_content, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                btn_mine.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tab_mine_sel));
                break;
            case 3:
                if (secretaryFragment == null) {
                    secretaryFragment = new SecretaryFragment();
                    transaction.add(R.id.id_content, secretaryFragment);
                } else {
                    transaction.show(secretaryFragment);
                }
                initSecretary();

                break;
            case 4:
                if (careFragment == null) {
                    careFragment = new CareFragment();
                    transaction.add(R.id.id_content, careFragment);
                } else {
                    transaction.show(careFragment);
                }
                // The care tab hides both top buttons and shows only its title.
                tv_right.setVisibility(View.GONE);
                tv_left.setVisibility(View.GONE);
                btn_care.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tab_care_sel));
                tv_title.setText("关怀");
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有fragment
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (orderFragment != null) {
            transaction.hide(orderFragment);
        }
        if (secretaryFragment != null) {
            transaction.hide(secretaryFragment);
        }
        if (careFragment != null) {
            transaction.hide(careFragment);
        }
        if (phoneFragment != null) {
            transaction.hide(phoneFragment);
        }
    }

    /**
     * 还原框架的图片
     */
    private void resetImgs() {
        btn_order.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tab_order));
        btn_phone.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tab_phone));
        btn_secretary.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tab_secretary));
        btn_mine.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tab_mine));
        btn_care.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tab_care));
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitApp();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;

    }

    public void ExitApp() {
        // Back presses less than 2000 ms apart count as a double press. For example, a press at
        // t=0 shows the toast, and a press at t=1500 sends the user to the home screen. A press at
        // t=2500 would show the toast again instead.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showToast("再按一次退出程序", 0);
            exitTime = System.currentTimeMillis();
        } else {
            // A second press only brings the launcher to the front. No activity is finished here,
            // so the task stays alive in the background.
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(mHomeIntent);
        }
    }


    @Override
    public void notifyRefresh(int count) {

        // The unread badge is shown only for user levels "1" to "5". Any other level keeps it
        // hidden whatever the count is.
        if(Constant.getUser().level.equals("1") || Constant.getUser().level.equals("2")
                || Constant.getUser().level.equals("3")|| Constant.getUser().level.equals("4")
                || Constant.getUser().level.equals("5")){
            // A count of zero hides the whole badge instead of showing "0".
            if(count == 0){
                relative_msssage.setVisibility(View.GONE);
            }else{
                relative_msssage.setVisibility(View.VISIBLE);
                // The badge background is picked by the number of digits: 5 uses the single dot,
                // 42 uses _2, and 250 uses _3. For counts above 999 none of these branches runs,
                // so the background from the last update is kept.
                if(count > 0 && count < 10){
                    img_bottom_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_main_hongdian));
                }
                if(10 <= count && count < 100){
                    img_bottom_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_main_hongdian_2));
                }
                if(100 <= count && count < 1000){
                    img_bottom_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_main_hongdian_3));
                }
                // The text is capped at three digits, so a count of 1500 shows "999".
                if(count > 999){
                    tv_msg_count.setText("999");
                }else{
                    tv_msg_count.setText(count + "");
                }
            }
        }else{
            relative_msssage.setVisibility(View.GONE);
        }

    }

    void sendLogout() {
        String uid = Constant.getUser().uid;
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        // The shared HTTP cache is cleared before logging out, so later requests do not get cached
        // replies from this session.
        HttpUtils.sHttpCache.clear();

        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://service.example/control/Logout.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog opened here is closed on both success and failure.
                        progressDialog = ProgressDialog.show(
                                MainActivity.this, null, "正在提交，请稍后……");

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        super.onLoading(total, current, isUploading);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        AbLogUtils.i(TAG, "接收请求消息:下线:" + responseInfo.result);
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

    void logoutSuccess(String result) {
        // Only "1" counts as a successful logout, and it closes the index screen and every
        // collected activity. "0" shows a failure toast. Any other non-null value does nothing.
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        if (mBean.result == null) {
            showToast("数据异常", 0);
        } else if (mBean.result.equals("1")) {//下线成功
            if (ActivityCollector.IndexActivity != null) {
                ActivityCollector.IndexActivity.finish();
                AbLogUtils.i(TAG, "IndexActivity");
            } else {
                AbLogUtils.i(TAG, "IndexActivity没有");
            }
            ActivityCollector.destoryAllActivity();
        } else if (mBean.result.equals("0")) {
            showToast("下线失败", 0);
        }
    }


    private void initSecretary() {
        tv_title.setText("小秘书");
        tv_right.setText("添加");
        tv_left.setText("管理");
        tv_left.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        btn_secretary.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.tab_secretary_sel));

        tv_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        SecretaryManageActivity.class);
                startActivity(intent);
            }
        });

        // In the secretary tab the add button opens a dialog with two choices. The first opens the
        // birthday add screen with "type" 2 after clearing the shared pictures, and the second
        // opens the label add screen. Each choice closes the dialog.
        tv_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final ButtonDialog mDialog = new ButtonDialog(
                        MainActivity.this, R.style.gt_dialog);
                mDialog.setButtonDialogListener(new ButtonDailogListener() {
                    @Override
                    public void FirstClickListener() {
                        Bimp.drrs.removeAll(Bimp.drrs);
                        FileUtils.deleteDir();

                        Intent intent = new Intent(mContext,
                                AddBirthdayActivity.class);
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        mDialog.dismiss();
                    }

                    @Override
                    public void TwoClickListener() {
                        Intent intent = new Intent(mContext,
                                NewAddLableActivity.class);
                        startActivity(intent);
                        mDialog.dismiss();

                    }

                    @Override
                    public void CancelListener() {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        });
    }
}
