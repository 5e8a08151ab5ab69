/*
 * Shows how many contacts the phone holds and how many the app stores for the logged-in user, and
 * starts a contact overwrite task from either row. Each row passes its own mode and the content
 * resolver to ExportContactAsyncTask, which reports back through handlerInsertOrder. The handler's
 * messages open, update and close a progress dialog. On success it notifies ContactListener and
 * reruns initData so the counts refresh.
 */
package com.raldaro.helper.activity.phone;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.service.ExportContactAsyncTask;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SynchronousCallActivity extends BaseActivity {
    @ViewInject(R.id.include_top)
    private View include_top;
    private TextView tv_title;
    private TextView tv_left;
    @ViewInject(R.id.rl_app_backup)
    private RelativeLayout rl_app_backup;
    @ViewInject(R.id.rl_phone_backup)
    private RelativeLayout rl_phone_backup;
    @ViewInject(R.id.app_user_num)
    private TextView app_user_num;
    @ViewInject(R.id.phone_user_num)
    private TextView phone_user_num;
    @ViewInject(R.id.tab_app)
    private TextView tab_app;
    @ViewInject(R.id.tab_phone)
    private TextView tab_phone;

    private MyApplication myApplication;
    private DatabaseHelper databaseHelper;
    private List<SystemContactBean> phoneContactBeans = new ArrayList<SystemContactBean>();
    private List<SystemContactBean> appContactBeans = new ArrayList<SystemContactBean>();
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = MyApplication.getInstance();
        databaseHelper = MyApplication.databaseHelper;
        setContentView(R.layout.activity_synchronous);
        ViewUtils.inject(this);
        // initView must run first: it finds tv_left, which initListener needs, and initData writes
        // into the injected count labels.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initView() {
        include_top.setVisibility(View.VISIBLE);
        tv_title = (TextView) include_top.findViewById(R.id.tv_title);
        tv_left = (TextView) include_top.findViewById(R.id.tv_left);
        tv_title.setText("本机通讯录");
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setBackgroundResource(R.drawable.selector_btn_back);
    }


    @Override
    public void initListener() {
        tv_left.setOnClickListener(this);
        rl_phone_backup.setOnClickListener(this);
        rl_app_backup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The resolver is fetched on every click, including back, but only the two backup rows
        // pass it on.
        ContentResolver cr = mContext.getContentResolver();
        switch (v.getId()) {
            case R.id.rl_app_backup:
                // The app row passes mode 1 and the phone row mode 2; the task reports progress
                // through the handler given here.
                ExportContactAsyncTask.startRequestServerData(this, handlerInsertOrder, 1, cr);
                break;
            case R.id.rl_phone_backup:
                ExportContactAsyncTask.startRequestServerData(this, handlerInsertOrder, 2, cr);
                break;
            case R.id.tv_left:
                finish();
                break;
            default:
                break;
        }
    }

    Handler handlerInsertOrder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 opens the dialog, 2 means success, 3 failure, and 4 carries progress text
            // under "SCHEDULE". Codes 2 to 4 use progressDialog, so a 1 must arrive first.
            switch (msg.what) {
                case 1:
                    progressDialog = ProgressDialog.show(SynchronousCallActivity.this, null, "覆盖中，请不要退出应用。");
                    break;
                case 2:
                    progressDialog.dismiss();
                    showToast("覆盖成功");
                    ContactListener.notifyAllData();
                    // Rereading both sources updates all four count labels after the overwrite.
                    initData();

                    break;
                case 3:
                    progressDialog.dismiss();
                    showToast("覆盖失败");
                    break;
                case 4:
                    String schedule = msg.getData().getString("SCHEDULE");
                    progressDialog.setMessage("覆盖中，请不要退出应用。 " + schedule);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void initData() {

        // The phone's contacts as the start-up sync read them; the app's are the current user's rows.
        phoneContactBeans = myAppUtils.getSystemContacts();
        // Constant.getUser() must return a logged-in user here, since its uid is read directly.
        appContactBeans = databaseHelper.findWhere(SystemContactBean.class, WhereBuilder.b("userid", "=", Constant.getUser().uid));

        // A null result from either lookup shows 0 instead of failing, and the same counts fill
        // both the row labels and the tab labels.
        app_user_num.setText(appContactBeans == null ? "0" : String.valueOf(appContactBeans.size()));
        phone_user_num.setText(phoneContactBeans == null ? "0" : String.valueOf(phoneContactBeans.size()));
        tab_app.setText("助手联系人:" + (appContactBeans == null ? "0" : appContactBeans.size()));
        tab_phone.setText("手机联系人:" + (phoneContactBeans == null ? "0" : phoneContactBeans.size()));
    }

}
