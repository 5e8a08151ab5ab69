/*
 * Lets the signed-in user change their bound phone number in three server steps: check that the
 * number is free, request an SMS code, then submit the number, openid and code. msgButtonClick
 * checks the number and calls sendIsRegister. When CheckIsRegister gets "1", a confirmation dialog
 * calls sendGetMsgCode and starts a 60-second countdown. saveMsgCode marks in msgCode that a code
 * was sent, and bindButtonClick will not call sendBindPhone until that mark exists and a
 * 6-character code has been typed. For the countdown, a scheduled executor posts a message each
 * second to mHandler on the main thread, which decrements the shared time field and swaps the two
 * code buttons. onStop shuts the executor down, and onResume resets the timer and restores the
 * active button.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 手机绑定修改界面
 */
public class BindPhoneModifyActivity extends BaseActivity {
    @ViewInject(R.id.layout_back)
    RelativeLayout layout_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.et_number)
    EditText et_number;
    @ViewInject(R.id.et_msg)
    EditText et_msg;

    @ViewInject(R.id.btn_msg_code)
    Button btn_msg_code;
    @ViewInject(R.id.btn_msg_code_nor)
    Button btn_msg_code_nor;
    @ViewInject(R.id.btn_bind)
    Button btn_bind;


    private ProgressDialog progressDialog;
    private String phoneNumber;
    /**
     * Seconds left in the countdown; only mHandler decrements it, and it does so on the main
     * thread.
     */
    private int time;
    private int type;
    /**
     * Countdown length in seconds; both startTime and onResume reset time to this value.
     */
    private int startTime = 60;//重试时间
    /**
     * A new executor is created on each startTime call; stopTime shuts it down.
     */
    private ScheduledExecutorService executor;
    private String msgCode = "";//验证码已发送时为 1，验证码由服务器在绑定时核对

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_modify);
        ViewUtils.inject(this);
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here, together with the shutdown in onStop, means that on returning to the
        // screen the code button is usable again and the old countdown no longer ticks.
        time = startTime;
        btn_msg_code.setVisibility(View.VISIBLE);
        btn_msg_code_nor.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops further ticks while the screen is not visible.
        stopTime();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tv_title.setText("修改绑定");
    }

    @Override
    public void initListener() {
        layout_back.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        // btn_msg_code_nor gets no listener, so tapping it during the countdown does nothing.
        btn_msg_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                backButtonClick();
                break;
            case R.id.btn_msg_code:
                msgButtonClick();
                break;
            case R.id.btn_bind:
                bindButtonClick();
                break;
            default:
                break;
        }
    }

    /**
     * 获取短信按钮
     */
    void msgButtonClick() {
        phoneNumber = getPhoneNumber();
        // Only emptiness and a length of exactly 11 characters are checked. For example, the
        // 10-character "1380013800" gets the format toast, and no digit check is made.
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请您输入手机号码", Toast.LENGTH_SHORT);
        } else if (phoneNumber.length() != 11) {
            showToast("您输入的手机号码格式有误，请确认后重新输入", Toast.LENGTH_SHORT);
        } else {
            sendIsRegister();
        }

    }

    /**
     * 发送 手机是否可以注册
     */
    void sendIsRegister() {

        RequestParams params = new RequestParams();
        // Reads the text field again, not the phoneNumber field set in msgButtonClick.
        params.addBodyParameter("tel", getPhoneNumber());
        //清空网络访问缓存
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://server.example/control/UserIsRegister.php",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog = ProgressDialog.show(BindPhoneModifyActivity.this, null, "正在提交，请稍后……");

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        AbLogUtils.i(TAG, "接收请求消息:是否可以注册  " + responseInfo.result);

                        // The reply is parsed before the dialog is dismissed; a "1" reply opens
                        // the confirmation dialog while the progress dialog is still showing.
                        CheckIsRegister(responseInfo.result);

                        progressDialog.dismiss();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.v(TAG, " error  " + error + "msg    " + msg);
                        showToast("网络请求异常", Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }
        );
    }

    /**
     * 解析手机用户是否可以进行注册
     */
    void CheckIsRegister(String result) {
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        // "1" means the number is free, "2" means it is already in use, and any other value shows
        // nothing.
        if (mBean.result == null) {
            showToast("数据异常", Toast.LENGTH_SHORT);

        } else if (mBean.result.equals("1")) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("我们将发送验证码发送至 +86 " + getPhoneNumber())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The code request and the countdown start together when the user
                            // confirms, so the countdown runs even if the SMS request later fails.
                            sendGetMsgCode();
                            startTime();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
        } else if (mBean.result.equals("2")) {
            showToast("该手机号已经被使用", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 发送获取验证码请求
     */
    void sendGetMsgCode() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", getPhoneNumber() + "");//手机号码
        params.addBodyParameter("type", "3");
        AbLogUtils.i(TAG, " 发送请求:获取短信验证码  tel" + getPhoneNumber());
        //清空网络访问缓存
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://server.example/control/GetMessageCode.php",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog = ProgressDialog.show(BindPhoneModifyActivity.this, null, "正在确认订单，请稍后……");

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        Log.v(TAG, "onLoading " + current);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.v(TAG, "验证码请求已返回");

                        saveMsgCode(responseInfo.result);
                        progressDialog.dismiss();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.v(TAG, " error  " + error + "msg    " + msg);
                        showToast("网络请求异常", Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }
        );
    }

    /**
     * 保存验证码
     */
    void saveMsgCode(String result) {
        // "0", and any value other than "1", produce the send-failure toast.
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        if (mBean.result == null) {
            showToast("数据异常", Toast.LENGTH_SHORT);

        } else if (mBean.result.equals("0")) {
            showToast("发送短信失败", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("1")) {
            // msgCode stores only the success flag "1", not the code itself; bindButtonClick
            // treats a non-empty value as proof that a code was sent.
            msgCode = mBean.result;
            AbLogUtils.i(TAG, "msgCode 验证码已保存");
        } else {
            showToast("发送短信失败", Toast.LENGTH_SHORT);
        }
    }


    /**
     * 绑定按钮
     */
    void bindButtonClick() {
        phoneNumber = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请您输入手机号码", Toast.LENGTH_SHORT);
        } else if (phoneNumber.length() != 11) {
            showToast("您输入的手机号码格式有误，请确认后重新输入", Toast.LENGTH_SHORT);
        } else {
            //判断验证码
            String mMsg = et_msg.getText().toString().trim();
            if (TextUtils.isEmpty(mMsg)) {
                showToast("请您输入验证码", Toast.LENGTH_SHORT);
            } else if (mMsg.length() != 6) {
                showToast("验证码不正确", Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(msgCode)) {
                showToast("验证码不正确", Toast.LENGTH_SHORT);
            } else {
                //请求绑定
                sendBindPhone();
            }
        }
    }

    /**
     * 发送绑定手机请求
     */
    void sendBindPhone() {

        // The openid comes from the stored user; it is sent with the number and the typed code,
        // and the server checks the code.
        UserBean bean = Constant.getUser();
        String openid = bean.openid;

        RequestParams params = new RequestParams();
        params.addBodyParameter("tel", getPhoneNumber());
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("code", et_msg.getText().toString().trim());//验证码

        //清空网络访问缓存
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://server.example/control/WeixinBind.php",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog = ProgressDialog.show(BindPhoneModifyActivity.this, null, "正在提交，请稍后……");

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        AbLogUtils.i(TAG, "接收请求消息:是否可以注册  " + responseInfo.result);

                        CheckIsBind(responseInfo.result);

                        progressDialog.dismiss();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.v(TAG, " error  " + error + "msg    " + msg);
                        showToast("网络请求异常", Toast.LENGTH_SHORT);
                        progressDialog.dismiss();
                    }
                }
        );
    }

    /**
     * 解析用户绑定结果
     */
    void CheckIsBind(String result) {
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        // "1" shows success and closes the screen, "2" shows failure, and any other value shows
        // nothing.
        if (mBean.result == null) {
            showToast("数据异常", Toast.LENGTH_SHORT);

        } else if (mBean.result.equals("1")) {
            showToast("绑定成功", Toast.LENGTH_SHORT);
            finish();
        } else if (mBean.result.equals("2")) {
            showToast("绑定失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取电话号码
     */
    String getPhoneNumber() {
        // The input is trimmed, so " 13800138000 " passes the 11-character check.
        return et_number.getText().toString().trim();
    }


    void backButtonClick() {

        finish();
    }


    /**
     * 开始计时
     */
    void startTime() {
        // The label reads "60秒后重新开始" at once, and the first tick comes one second later.
        time = startTime;
        btn_msg_code_nor.setText(time + "秒后重新开始");
        // A single-threaded scheduler; CountTime runs on its thread, not on the main thread.
        executor = Executors.newScheduledThreadPool(1);
        // Initial delay and period are both one second, so 60 ticks bring time from 60 down to 0.
        executor.scheduleWithFixedDelay(new CountTime(), 1, 1, TimeUnit.SECONDS);
        btn_msg_code.setVisibility(View.GONE);
        btn_msg_code_nor.setVisibility(View.VISIBLE);

    }

    /**
     * 停止计时
     */
    void stopTime() {
        // Guards against a call before startTime has ever run and against shutting the executor
        // down twice.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * handler处理短信倒计时
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 is the only message code that CountTime sends.
            switch (msg.what) {
                case 1:
                    time--;
                    btn_msg_code_nor.setText(time + "秒后重新开始");
                    // On reaching 0 the active code button returns and the executor is stopped,
                    // which ends the ticking.
                    if (time == 0) {
                        btn_msg_code.setVisibility(View.VISIBLE);
                        btn_msg_code_nor.setVisibility(View.GONE);
                        stopTime();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 每秒发送一次倒计时消息
     */
    class CountTime implements Runnable {
        @Override
        public void run() {
            // Posting through mHandler moves the button updates onto the main thread, because this
            // run executes on the executor's thread.
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

}
