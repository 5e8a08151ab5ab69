/*
 * Shows the contacts that have a stored birthday in an expandable list, grouped by how many days
 * remain until their next birthday, and lets the user check contacts to delete their birthday or
 * convert it between solar and lunar dates. onResume reloads contacts from the database,
 * getChildMap sorts them into groups and links each group with its contacts, and refreshData
 * gathers the checked contacts into selectContactBeans, which the dialog actions act on. Each
 * action saves the selected beans with updateAll, calls ContactListener.notifyAllData, clears the
 * select-all box and calls onResume to rebuild the list.
 */
package com.raldaro.helper.activity.secretary;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.WarnBirthdayAdapter;
import com.raldaro.helper.bean.GroupBean;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.dialog.ButtonDialog;
import com.raldaro.helper.dialog.CommunicationDialog;
import com.raldaro.helper.listener.ButtonDailogListener;
import com.raldaro.helper.listener.CommunicationDailogListener;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.view.LunarSolarConverter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class WarnBirthdayActivity extends BaseActivity {
    /**
     * Included top bar; initView looks up the title, the right button and the back layout inside
     * it, so it must be injected before initView runs.
     */
    @ViewInject(R.id.include_top)
    View include_top;
    @ViewInject(R.id.select)
    private CheckBox select;

    private WarnBirthdayAdapter myAdapter;
    private ExpandableListView userlistView;
    /**
     * Groups shown by the adapter; getChildMap clears and refills this same list instance, so the
     * adapter that was given it sees each rebuild.
     */
    private List<GroupBean> parentBean = new ArrayList<GroupBean>();
    /**
     * Contacts loaded from the database on each onResume; getChildMap groups them from here.
     */
    private List<SystemContactBean> localContactBeans = new ArrayList<SystemContactBean>();
    /**
     * Contacts currently checked, rebuilt by refreshData and cleared in onResume; the delete,
     * convert and save actions all work on this list.
     */
    private List<SystemContactBean> selectContactBeans = new ArrayList<SystemContactBean>();
    private RelativeLayout layout_back;
    private TextView tv_Calendar, tv_Delete, tv_right, tv_title;
    private MyApplication myApplication;
    /**
     * Chooses the title in initView: 0, 1 and 3 each set a title text, and any other value leaves
     * the title unchanged.
     */
    private int type;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_reminder_list);
        ViewUtils.inject(this);
        myApplication = MyApplication.getInstance();
        databaseHelper = MyApplication.databaseHelper;
        // type is read before initView because initView switches on it; it defaults to 3 when the
        // intent has no "type" extra.
        type = getIntent().getIntExtra("type", 3);
        // initView must run first: initData sets the adapter on userlistView, and initListener
        // attaches listeners to views that initView finds.
        initView();
        initData();
        initListener();
    }

    @Override
    public void initData() {
        // The adapter starts over the empty parentBean list; onResume fills it each time the
        // screen is shown.
        myAdapter = new WarnBirthdayAdapter(this, parentBean);
        userlistView.setAdapter(myAdapter);
    }

    @Override
    protected void onResume() {
        // The old selection is dropped here because getChildMap resets every contact's checked
        // flag.
        selectContactBeans.clear();
        try {
            // Only contacts whose datetype is not 0 are loaded, and the delete action sets
            // datetype to 0, so deleted birthdays drop out of the list. If the query throws, the
            // previous list is kept.
            localContactBeans = databaseHelper.getDb().findAll(Selector.from(SystemContactBean.class).where(WhereBuilder.b("datetype", "!=", 0)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        getChildMap();
        myAdapter.setData(parentBean);
        myAdapter.notifyDataSetChanged();
        // Every group is expanded so that all contacts are visible without tapping a header.
        for (int i = 0; i < parentBean.size(); i++) {
            userlistView.expandGroup(i);
        }
        super.onResume();
    }

    @Override
    public void initView() {
        tv_Calendar = (TextView) findViewById(R.id.tvCalendar);
        tv_Delete = (TextView) findViewById(R.id.tvDelete);
        userlistView = (ExpandableListView) findViewById(R.id.userlistView);

        tv_title = (TextView) include_top.findViewById(R.id.tv_title);
        tv_right = (TextView) include_top.findViewById(R.id.tv_right);
        layout_back = (RelativeLayout) include_top.findViewById(R.id.layout_back);
        // The right button is hidden, so its onClick case only runs if it is shown again
        // elsewhere.
        tv_right.setVisibility(View.GONE);
        switch (type) {
            case 0:
                tv_title.setText("公农历转换");
                break;
            case 1:
                tv_title.setText("删除生日");
                break;
            case 3:
                tv_title.setText("生日提醒");
                break;
        }
    }

    @Override
    public void initListener() {
        tv_right.setOnClickListener(this);
        tv_Calendar.setOnClickListener(this);
        tv_Delete.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        // Tapping a contact toggles its checked flag, then refreshData recomputes the selection
        // and the select-all box. Returning false leaves the list's default click handling in
        // place.
        userlistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // The positions index parentBean and the group's contacts directly; this holds
                // because the adapter is built over the same list.
                SystemContactBean contactBean = parentBean.get(groupPosition).getContactBeans().get(childPosition);
                contactBean.changeChecked();
                refreshData();
                myAdapter.notifyDataSetChanged();
                return false;
            }
        });
        // By the time onClick runs, the CheckBox has already toggled. Each group is first set to
        // the opposite of the box's new state and then changeChecked is called, so every group
        // starts from a known state no matter what it held before.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!select.isChecked()) {
                    for (GroupBean groupBean : parentBean) {
                        if (!groupBean.isChecked()) {
                            groupBean.setChecked(!groupBean.isChecked());
                        }
                        groupBean.changeChecked();
                    }
                } else {
                    for (GroupBean groupBean : parentBean) {
                        if (groupBean.isChecked()) {
                            groupBean.setChecked(!groupBean.isChecked());
                        }
                        groupBean.changeChecked();
                    }
                }
                refreshData();
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_right:
                // The right button needs at least one checked contact; otherwise it only shows a
                // toast and stays on this screen.
                if (selectContactBeans == null || selectContactBeans.size() <= 0) {
                    showToast("请选择需要操作的联系人！");
                    return;
                }
                finish();
                break;
            case R.id.tvCalendar:
                showSwitchDialog();
                break;
            case R.id.tvDelete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Deleting sets datetype to 0 and clears the checked flag on each selected contact before
     * saving, so the next onResume no longer loads them. On failure a toast is shown, and the
     * dialog closes in both cases.
     */
    private void showDeleteDialog() {
        final ButtonDialog dDialog = new ButtonDialog(this, R.style.gt_dialog);
        dDialog.setButtonDialogListener(new ButtonDailogListener() {
            @Override
            public void CancelListener() {
                dDialog.dismiss();
            }

            @Override
            public void FirstClickListener() {
                for (SystemContactBean contactBean : selectContactBeans) {
                    contactBean.setDatetype(0);
                    contactBean.setChecked(false);
                }
                try {
                    databaseHelper.updateAll(selectContactBeans);
                    ContactListener.notifyAllData();
                    showToast("删除成功");
                    select.setChecked(false);
                    onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("删除失败");
                }
                dDialog.dismiss();
            }
        });
        dDialog.show();
        dDialog.setButtonText("删除", "");
    }

    /**
     * Clears the checked flag on the selected contacts, saves them and reloads the list; the
     * alertDate passed to the callback is not stored here.
     */
    private void showRemindDialog() {
        final CommunicationDialog cDialog = new CommunicationDialog(this, R.style.gt_dialog, "");
        cDialog.setCommunicationDialogListener(new CommunicationDailogListener() {
            @Override
            public void SaveClickListener(String alertDate) {
                for (SystemContactBean contactBean : selectContactBeans) {
                    contactBean.setChecked(false);
                }
                try {
                    databaseHelper.updateAll(selectContactBeans);
                    ContactListener.notifyAllData();
                    showToast("保存成功");
                    select.setChecked(false);
                    onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("保存失败");
                }
                cDialog.dismiss();
            }

            @Override
            public void CancelListener() {
                cDialog.dismiss();
            }
        });
        cDialog.show();
    }

    /**
     * The first button converts solar birthdays to lunar with convert(1), and the second converts
     * lunar birthdays to solar with convert(2); both then save the selected contacts and reload.
     */
    private void showSwitchDialog() {
        final ButtonDialog bDialog = new ButtonDialog(this, R.style.gt_dialog);
        bDialog.setButtonDialogListener(new ButtonDailogListener() {
            @Override
            public void CancelListener() {
                bDialog.dismiss();
            }

            @Override
            public void FirstClickListener() {
                try {
                    convert(1);
                    databaseHelper.updateAll(selectContactBeans);
                    ContactListener.notifyAllData();
                    showToast("转换成功");
                    select.setChecked(false);
                    onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("转换失败");
                }
                bDialog.dismiss();
            }

            @Override
            public void TwoClickListener() {
                try {
                    convert(2);
                    databaseHelper.updateAll(selectContactBeans);
                    ContactListener.notifyAllData();
                    showToast("转换成功");
                    select.setChecked(false);
                    onResume();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("转换失败");
                }
                bDialog.dismiss();
            }
        });
        bDialog.show();
        bDialog.setButtonText("公历转农历", "农历转公历");
    }

    /**
     * 选中的生日从 from 类型（1公历 2农历）换成另一种，日期随之换算
     */
    private void convert(int from) {
        for (SystemContactBean contactBean : selectContactBeans) {
            // Contacts whose datetype is not the source type are skipped, so with a mixed
            // selection only the matching birthdays change.
            if (contactBean.getDatetype() != from) {
                continue;
            }
            if (from == 1) {
                Lunar lunar = LunarSolarConverter.SolarToLunar(DateUtils.toSolar(contactBean.getTimebucket()));
                // The converted date is written as year-month-day, with the year padded to four
                // digits and the month and day to two, the same layout DateUtils reads back.
                contactBean.setTimebucket(String.format("%04d-%02d-%02d", lunar.lunarYear, lunar.lunarMonth, lunar.lunarDay));
            } else {
                Solar solar = LunarSolarConverter.LunarToSolar(DateUtils.toLunar(contactBean.getTimebucket()));
                contactBean.setTimebucket(String.format("%04d-%02d-%02d", solar.solarYear, solar.solarMonth, solar.solarDay));
            }
            // 3 - from swaps the type: 1 becomes 2 and 2 becomes 1.
            contactBean.setDatetype(3 - from);
        }
    }

    /**
     * Computes each contact's days until its next birthday, using the solar helper when datetype
     * is 1 and the lunar helper for any other value. It stores that count on the bean, resets the
     * checked flag and puts the contact into one group by distance.
     */
    public void getChildMap() {
        parentBean.clear();
        ArrayList<SystemContactBean> todayList = new ArrayList<>();
        ArrayList<SystemContactBean> aWeekList = new ArrayList<>();
        ArrayList<SystemContactBean> oneMonthList = new ArrayList<>();
        ArrayList<SystemContactBean> oneMonthsList = new ArrayList<>();
        ArrayList<SystemContactBean> unknownList = new ArrayList<>();
        int num;
        for (SystemContactBean contactBean : localContactBeans) {
            if (contactBean.getDatetype() == 1) {
                num = DateUtils.distanceDaysSolar(contactBean.getTimebucket());
            } else {
                num = DateUtils.distanceDaysLunar(contactBean.getTimebucket());
            }
            contactBean.setDistancedays(num);
            contactBean.setChecked(false);
            // Buckets: below 1 is today, 1 to 7 is aWeek, 8 to 30 is oneMonth, and above 30 is
            // oneMonths. For example, 7 days goes to aWeek and 8 days goes to oneMonth.
            if (num < 1) {
                todayList.add(contactBean);
            } else if (num <= 7 && num > 0) {
                aWeekList.add(contactBean);
            } else if (num > 7 && num <= 30) {
                oneMonthList.add(contactBean);
            } else if (num > 30) {
                oneMonthsList.add(contactBean);
            }
        }
        // Only non-empty groups are added, in the fixed order today, aWeek, oneMonth, oneMonths,
        // unknown, so the list's group positions match parentBean indexes.
        if (todayList.size() > 0) {
            GroupBean groupBean = new GroupBean("today", false, todayList);
            parentBean.add(groupBean);
        }
        if (aWeekList.size() > 0) {
            GroupBean groupBean = new GroupBean("aWeek", false, aWeekList);
            parentBean.add(groupBean);
        }
        if (oneMonthList.size() > 0) {
            GroupBean groupBean = new GroupBean("oneMonth", false, oneMonthList);
            parentBean.add(groupBean);
        }
        if (oneMonthsList.size() > 0) {
            GroupBean groupBean = new GroupBean("oneMonths", false, oneMonthsList);
            parentBean.add(groupBean);
        }
        if (unknownList.size() > 0) {
            GroupBean groupBean = new GroupBean("unknown", false, unknownList);
            parentBean.add(groupBean);
        }
        // link each group and its contacts so checking one updates the other
        for (GroupBean bean : parentBean) {
            for (SystemContactBean contactBean : bean.getContactBeans()) {
                bean.addObserver(contactBean);
                contactBean.addObserver(bean);
            }
        }
    }

    /**
     * Rebuilds selectContactBeans from the contacts' checked flags. Any unchecked contact clears
     * its group's flag, and any unchecked group or contact makes the select-all box false. With no
     * groups, isSel stays true and the box ends up checked.
     */
    public void refreshData() {
        boolean isSel = true;
        selectContactBeans.clear();
        for (GroupBean bean : parentBean) {
            if (!bean.isChecked() && isSel) {
                isSel = false;
            }
            for (SystemContactBean contactBean : bean.getContactBeans()) {
                if (contactBean.isChecked()) {
                    selectContactBeans.add(contactBean);
                } else {
                    bean.setChecked(false);
                    isSel = false;
                }
            }
        }
        // setChecked changes the box without a click, so this does not re-run the select-all
        // OnClickListener.
        select.setChecked(isSel);
    }
}
