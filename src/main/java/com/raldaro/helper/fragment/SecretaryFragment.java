/*
 * Builds a reminder list grouped by how many days away each event is. getChildMap reads saved
 * SecretaryBean reminders and contacts whose datetype is not 0 from the xUtils database, computes
 * each one's day distance (solar or lunar), and sorts them into time buckets. parent holds the
 * group keys in display order and childMap maps each key to its items; both are passed to
 * SecretaryAdapter. updateData rebuilds them and expands every group. It runs on each onResume and
 * whenever ContactListener calls notifyData. The "+" button opens a popup leading to the birthday
 * or label screens.
 */
package com.raldaro.helper.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.secretary.AddBirthdayActivity;
import com.raldaro.helper.activity.secretary.NewAddLableActivity;
import com.raldaro.helper.adapter.SecretaryAdapter;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.SecretaryMober;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.ViewUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 功能描述:小秘书
 */
public class SecretaryFragment extends BaseFragment implements ContactListener.OnContactListener {

    /**
     * 添加提醒新建
     */
    @ViewInject(value = R.id.tv_add)
    TextView tv_add;

    /**
     * ExpandableListView 控件
     */
    private ExpandableListView userlistView;
    /**
     * Button 控件
     */
    private Button btn_add_user;
    /**
     * SecretaryAdapter
     */
    private SecretaryAdapter myAdapter;

    /**
     * 各种提醒集合
     */
    private HashMap<String, List<SecretaryMober>> childMap = new HashMap<String, List<SecretaryMober>>();
    /**
     * 今天，七天内，一个月内，一个月后,未知改成 ："today","aWeek","oneMonth","oneMonths","unknown"
     * 这几个字符串是作为listview的键值，不能随便改动，否则adapter找不到数据源
     */
    private List<String> parent = new ArrayList<String>();
    /**
     * 本地提醒
     */
    private List<SecretaryBean> localSecretaryBeans = new ArrayList<SecretaryBean>();
    /**
     * 本地生日提醒
     */
    private List<SystemContactBean> localContactBeans = new ArrayList<SystemContactBean>();
    private MyApplication myApplication;

    /**
     * View setup runs once while rootView is null; no data is loaded here, because the first load
     * happens in onResume after the view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_secretary, null);
            ViewUtils.inject(this, rootView);
            initData();
            initView();
            initListener();
        }
        return rootView;
    }

    @Override
    public void initData() {
        myApplication = MyApplication.getInstance();
    }

    @Override
    public void onResume() {
        // Reloading on every resume makes reminders added in the birthday or label screens appear
        // when the user returns.
        updateData();
        super.onResume();
    }

    /**
     * 更新提醒列表
     */
    public void updateData() {
        // getChildMap refills parent and childMap, and setData then passes both to the adapter.
        getChildMap();
        myAdapter.setData(parent, childMap);
        // Every group is expanded, so all reminders are visible without tapping a group header.
        for (int i = 0; i < parent.size(); i++) {
            userlistView.expandGroup(i);
        }
    }

    @Override
    public void initView() {

        userlistView = (ExpandableListView) rootView.findViewById(R.id.userlistView);
        btn_add_user = (Button) rootView.findViewById(R.id.btn_add_user);

        // parent and childMap are still empty here; they are first filled by updateData in
        // onResume.
        myAdapter = new SecretaryAdapter(mActivity, userlistView, parent, childMap);
        userlistView.setAdapter(myAdapter);

        myAppUtils.showOpenPermissionToast(getActivity());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactListener.removeListener(this);
    }

    @Override
    public void initListener() {
        btn_add_user.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        // Contact changes reach this fragment through notifyData until onDestroy removes the
        // listener.
        ContactListener.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                showPopupWindow();
                break;
            default:
                break;
        }

    }

    private void showPopupWindow() {
        AbLogUtils.i(TAG, "showPopupWindow");
        // 通过LayoutInflater的inflate方法，将布局文件转换成view对象
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_secret, null);

        // 下面就可以进行一些控件的初始化操作
        // 将contentView作为参数传递到PopupWindow的构造函数中
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // btn_birth opens AddBirthdayActivity with type 2 and btn_label opens NewAddLableActivity;
        // both dismiss the popup after starting the activity.
        Button btn_birth = (Button) contentView.findViewById(R.id.btn_birth);
        Button btn_label = (Button) contentView.findViewById(R.id.btn_label);
        btn_birth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddBirthdayActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        btn_label.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewAddLableActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));

		// 点击外部popueWindow消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

		/**
         * 设置其他控件变化的操作 是在showAsDropDown方法之前
		 * 获得焦点,未获得焦点则无法通过popupWindow获得点击事件
		 * 可点击
		 * 产生背影变暗效果
		 */
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.85f;
        // Setting alpha to 0.85 dims the activity window while the popup is open; onDismiss sets
        // it back to 1.
        getActivity().getWindow().setAttributes(lp);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        // The popup drops below tv_add, shifted 95dp left and 10dp down, converted to pixels for
        // the screen density.
        int x = ViewUtil.dip2px(mContext, 95);
        int y = ViewUtil.dip2px(mContext, 10);
        popupWindow.showAsDropDown(tv_add, -x, y);
    }

    /**
     * 获取提醒数据
     */
    private void getChildMap() {
        // The fields are cleared and refilled in place, so each call shows only what the database
        // holds now.
        childMap.clear();
        parent.clear();
        localSecretaryBeans.clear();
        ArrayList<SecretaryMober> todayList = new ArrayList<SecretaryMober>();//存放今天的生日
        ArrayList<SecretaryMober> aWeekList = new ArrayList<SecretaryMober>();//存放七天之内的生日
        ArrayList<SecretaryMober> oneMonthList = new ArrayList<SecretaryMober>();//存放一个月之内的生日
        ArrayList<SecretaryMober> oneMonthsList = new ArrayList<SecretaryMober>();//存放一个月之后的生日
        ArrayList<SecretaryMober> unknownList = new ArrayList<SecretaryMober>();//存放未知时间的生日
        // A DbException is only printed; the loops then run over whatever the two lists hold at
        // that point.
        try {
            localSecretaryBeans = MyApplication.databaseHelper.findAll(SecretaryBean.class);
            // Only contacts with a nonzero datetype are loaded, meaning contacts with a saved
            // date; datetype 1 is treated as solar below and any other value as lunar.
            localContactBeans = MyApplication.databaseHelper.getDb().findAll(Selector.from(SystemContactBean.class)
                    .where(WhereBuilder.b("datetype", "!=", 0)));
        } catch (DbException e) {
            e.printStackTrace();
        }

        for (SecretaryBean secretaryBean : localSecretaryBeans) {
            SecretaryMober secretaryMober = new SecretaryMober();
            // Bucket rules: a distance under 1 (0 or negative) goes to today, 1–7 to aWeek, 8–30
            // to oneMonth and over 30 to oneMonths; for example, 7 goes to aWeek, 8 to oneMonth
            // and 31 to oneMonths.
            int num = DateUtils.distanceDaysSolar(secretaryBean.getTimebucket());
            // The distance is stored on the bean as well as used for the bucket.
            secretaryBean.setDistancedays(num);
            secretaryMober.secretaryBean = secretaryBean;
            if (num < 1) {// 如果是今天
                todayList.add(secretaryMober);
            } else if(num<=7&&num>0){
                aWeekList.add(secretaryMober);
            } else if(num>7&&num<=30){
                oneMonthList.add(secretaryMober);
            } else if (num>30) {
                oneMonthsList.add(secretaryMober);
            }
        }
        for (SystemContactBean systemContactBean : localContactBeans) {
            SecretaryMober secretaryMober = new SecretaryMober();
            int num;
            // Contacts use the same buckets as reminders; only the day count differs, taken from
            // the solar calendar when datetype is 1 and from the lunar calendar otherwise.
            if(systemContactBean.getDatetype()==1){
                num = DateUtils.distanceDaysSolar(systemContactBean.getTimebucket());
            }else {
                num= DateUtils.distanceDaysLunar(systemContactBean.getTimebucket());
            }
            systemContactBean.setDistancedays(num);
            secretaryMober.systemContactBean = systemContactBean;
            if (num < 1) {// 如果是今天
                todayList.add(secretaryMober);
            } else if(num<=7&&num>0){
                aWeekList.add(secretaryMober);
            } else if(num>7&&num<=30){
                oneMonthList.add(secretaryMober);
            } else if (num>30) {
                oneMonthsList.add(secretaryMober);
            }
        }
        // Groups are added only when non-empty and always in the order today, aWeek, oneMonth,
        // oneMonths, unknown, so group index i is the i-th non-empty bucket.
        if (todayList.size() > 0) {
            childMap.put("today", todayList);
            parent.add("today");
        }
        if (aWeekList.size() > 0) {
            childMap.put("aWeek", aWeekList);
            parent.add("aWeek");
        }
        if (oneMonthList.size() > 0) {
            childMap.put("oneMonth", oneMonthList);
            parent.add("oneMonth");
        }
        if (oneMonthsList.size() > 0) {
            childMap.put("oneMonths", oneMonthsList);
            parent.add("oneMonths");
        }
        if (unknownList.size() > 0) {
            childMap.put("unknown", unknownList);
            parent.add("unknown");
        }
    }

    @Override
    public void notifyData() {
        // A contact change rebuilds the whole grouping, just as onResume does.
        updateData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again after being hidden, the permission toast from
        // initView is repeated.
        if (hidden == false) {
            myAppUtils.showOpenPermissionToast(getActivity());
        }
        super.onHiddenChanged(hidden);
    }
}
