/*
 * Shows the about screen with the installed version number, and lets the user open further pages
 * or ask the server whether a newer version exists. onCreate injects the annotated views first,
 * then initData loads the version string, then initView fills the header and version label, then
 * initListener wires the clicks. Each information row opens AgreeActivity with its own "web_type"
 * extra. The version row posts the current version to the update endpoint and keeps a progress
 * dialog up while the request runs. processResult then either shows a toast or stores the new
 * version's details in the shared UpdateUtils and opens MyVersionUpdateActivity.
 */
package com.raldaro.helper.activity.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.AgreeActivity;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.UpdateUtils;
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
 * 关于我们界面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Not injected: initView looks it up inside include_head, so it stays null until initView
     * runs.
     */
    private RelativeLayout layout_back;
    @ViewInject(R.id.include_head)
    private View include_head;
    @ViewInject(R.id.relative_introduce)
    private RelativeLayout relative_introduce;
    @ViewInject(R.id.relative_question)
    private RelativeLayout relative_question;
    @ViewInject(R.id.relative_contact)
    private RelativeLayout relative_contact;
    @ViewInject(R.id.tv_version)
    TextView tv_version;
    @ViewInject(R.id.relative_version)
    private RelativeLayout relative_version;


    private TextView tv_title;
    /**
     * This default is replaced in initData by the version reported by UpdateUtils, and that value
     * is both displayed and posted in checkUpdate.
     */
    private String version = "夜精英助手     1.0";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must run before initView because it fills every @ViewInject field; include_head would
        // still be null without it.
        ViewUtils.inject(this);
        initData();
        initView();
        // initListener must follow initView because layout_back is only assigned there.
        initListener();
    }

    @Override
    public void initData() {
        //获取版本号
        version = MyApplication.getAppUtils().getCurrentVersion(this);
    }

    @Override
    public void initView() {
        layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
        tv_title = (TextView) include_head.findViewById(R.id.tv_title);
        tv_title.setText("关于我们");
        // For example, a version of "1.2" is displayed as "V 1.2".
        tv_version.setText("V " + version);
    }


    @Override
    public void onClick(View v) {
        // Handles every view registered in initListener; clicks on any other id fall through to
        // the empty default.
        switch (v.getId()) {
            case R.id.relative_version:
                versionButtonClick();
                break;
            case R.id.relative_introduce:
                introduceButtonClick();
                break;
            case R.id.relative_question:
                questionButtonClick();
                break;
            case R.id.relative_contact:
                contactButtonClick();
                break;
            case R.id.layout_back:
                backButtonClick();
                break;
            default:
                break;
        }
    }
    /**
     * 联系我们按钮
     */
    private void contactButtonClick() {

        Intent mIntent = new Intent(this, AgreeActivity.class);
        mIntent.putExtra("web_type", "4");
        startActivity(mIntent);
    }

    /**
     * 常见问题按钮
     */
    private void questionButtonClick() {

        Intent mIntent = new Intent(this, AgreeActivity.class);
        mIntent.putExtra("web_type", "3");
        startActivity(mIntent);
    }

    /**
     * 功能介绍按钮
     */
    private void introduceButtonClick() {
        Intent mIntent = new Intent(this, AgreeActivity.class);
        mIntent.putExtra("web_type", "2");
        startActivity(mIntent);
    }

    void versionButtonClick() {
        checkUpdate();
    }

    void backButtonClick() {

        finish();
    }

    @Override
    public void initListener() {
        layout_back.setOnClickListener(this);
        relative_version.setOnClickListener(this);
        relative_introduce.setOnClickListener(this);
        relative_question.setOnClickListener(this);
        relative_contact.setOnClickListener(this);
    }


    /**
     * 版本更新查询
     */
    void checkUpdate() {

        RequestParams params = new RequestParams();
        params.addBodyParameter("version", version);
        AbLogUtils.i(TAG, "version=========================:" + version);
        AbLogUtils.i(TAG, "UPDATE_VERSION=========================:https://server.example/control/UpdateVersionNumber.php");
        //清空网络访问缓存
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                "https://server.example/control/UpdateVersionNumber.php",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Kept in a field so that both onSuccess and onFailure can dismiss the
                        // same dialog.
                        progressDialog = ProgressDialog.show(AboutActivity.this, null, "正在检查更新");

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        AbLogUtils.i(TAG, "接收请求消息:版本更新:" + responseInfo.result);
                        // The result is handled before the dialog is dismissed, so the dialog is
                        // still closed even after MyVersionUpdateActivity has been started.
                        processResult(responseInfo.result);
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
     * 解析版本更新数据
     */
    public void processResult(String result) {

        // A missing bean or a missing result field is reported as a data error instead of being
        // treated as a status code.
        SimpleResultBean mBean = Utils.toResultBean(result);
        if (mBean == null || mBean.result == null) {
            showToast("数据异常", Toast.LENGTH_SHORT);

        } else if (mBean.result.equals("1")) {
            showToast("已经是最新版本", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("2")) {
			/*
             * 跳转到版本更新界面
			 */
            //保存获取数据
            UpdateUtils mAppUtils = MyApplication.getAppUtils();
            // The Intent below carries no extras; the new version's number, size and download URL
            // are left on the application-wide UpdateUtils instance instead.
            mAppUtils.newVersionNum = mBean.version;
            mAppUtils.newVersionSize = mBean.size;
            mAppUtils.newVersionDownLoadUrl = mBean.download;
            //跳转界面
            Intent intent = new Intent(this, MyVersionUpdateActivity.class);
            startActivity(intent);
        } else {
            showToast("数据异常", Toast.LENGTH_SHORT);
        }
    }
}
