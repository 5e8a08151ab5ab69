/*
 * Creates a new note or edits an existing SecretaryBean passed as the "bean" extra, then saves it
 * and reschedules reminders. initData binds AlarmReserveService for the current user, and
 * onDestroy unbinds it. The date/time dialog and the number picker write straight into their
 * TextViews, while the two reminder dialogs update aheadoftime. Saving reads those views and
 * fields back, persists the bean with saveOrUpdate and then has the service binder reset every
 * note alarm.
 */
package com.raldaro.helper.activity.secretary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.dialog.NumberPickerUtil;
import com.raldaro.helper.listener.CommunicationDailogListener;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.DateTimePickDialogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;

/**
 * 便签编辑类
 */
public class NewAddLableActivity extends BaseActivity {
	@ViewInject(R.id.include_top)
	private View include_top;
	@ViewInject(R.id.layout_back)
	private RelativeLayout layout_back;
	@ViewInject(R.id.label_content)
	private EditText label_content;
	@ViewInject(R.id.relative_date)
	private RelativeLayout relative_date;
	@ViewInject(R.id.tv_date)
	private TextView tv_date;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.repetitiondays)
	private TextView repetitiondays;
	@ViewInject(R.id.reminddays)
	private TextView reminddays;
	@ViewInject(R.id.secondtime)
	private TextView secondtime;
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	private TextView tv_title;
	private String mDate, mTime, mNumber;
	/**
	 * Position in this array is what aheadoftime stores, so reordering it changes the meaning of
	 * notes already saved.
	 */
	private String[] remindChoices = { "不提醒", "5分钟前", "10分钟前", "15分钟前", "30分钟前", "1小时前",
			"1天前" };
	/**
	 * Two remindChoices indexes, "first,second"; "0,0" means neither reminder is set.
	 */
	private String aheadoftime = "0,0";
	private SecretaryBean secretaryBean;
	private AlarmReserveConnection alarmReserveConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlabel_new);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
	}

	@Override
	public void initData() {
		alarmReserveConnection = new AlarmReserveConnection();
		Intent mIntent = new Intent(this, AlarmReserveService.class);
		mIntent.putExtra("uid", Constant.getUser().uid);
		// The save branch calls getAlarmBinder() on this connection, so this binding is what lets
		// alarms be reset after a save.
		bindService(mIntent, alarmReserveConnection, BIND_AUTO_CREATE);
		// Null means a new note. The title, field defaults and the save path all branch on this.
		secretaryBean = (SecretaryBean) getIntent().getSerializableExtra("bean");
	}

	@Override
	public void initView() {
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		tv_title.setText(secretaryBean == null ? "添加便签" : "编辑便签");
		Calendar calendar = Calendar.getInstance();
		// A new note defaults to tomorrow.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, so March (2) is shown as 3. Neither part is zero-padded.
		mDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		mTime = hour + ":" + minute;
		mNumber = "";
		String[] nums = null;
		if (secretaryBean != null) {
			mDate = secretaryBean.getTimebucket();
			// When editing, the stored repeat count becomes the picker's text. A new note starts
			// from "01", which parseInt reads as 1 on save.
			mNumber = String.valueOf(secretaryBean.getRepetitiondays());
			aheadoftime = secretaryBean.getAheadoftime();
			nums = secretaryBean.getAheadoftime().split(",");
		} else {
			mNumber = "01";
		}
		// A new note starts with a single space. Because save trims the text, an untouched new
		// note is rejected as empty.
		label_content.setText(secretaryBean == null ? " " : secretaryBean
				.getContent());
		tv_date.setText(secretaryBean == null ? mDate : secretaryBean
				.getTimebucket());
		tv_time.setText(secretaryBean == null ? mTime : secretaryBean
				.getDatetime());
		repetitiondays.setText(secretaryBean == null ? "" : mNumber
				+ "天");
		// Labels are filled only when the stored value splits into more than one part. For
		// example, "0,3" shows index 0 and index 3 of remindChoices. A new note leaves nums null,
		// so both labels stay blank.
		if(nums!=null&&nums.length!=1){
			reminddays.setText(secretaryBean == null ? "" : remindChoices[Integer
					.parseInt(nums[0])]);
			secondtime.setText(secretaryBean == null ? "" : remindChoices[Integer
					.parseInt(nums[1])]);
		}
		
	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		relative_date.setOnClickListener(this);
		repetitiondays.setOnClickListener(this);
		reminddays.setOnClickListener(this);
		secondtime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_save:
			String content = label_content.getText().toString().trim();
			// Saving stops here with a toast; nothing is written and the screen stays open.
			if (content.equals("")) {
				showToast("请输入标签内容");
				break;
			}
			if (secretaryBean == null) {
				secretaryBean = new SecretaryBean();
				// A new note gets its id from the current time in milliseconds. An edited note
				// keeps its existing id, so saveOrUpdate updates it.
				secretaryBean.setId(String.valueOf(System.currentTimeMillis()));
			}
			secretaryBean.setContent(content);
			secretaryBean.setAheadoftime(aheadoftime);
			// mNumber must be numeric here. It comes either from the stored int, the "01" default
			// or the number picker.
			secretaryBean.setRepetitiondays(Integer.parseInt(mNumber));
			// Date and time are read from the views rather than the fields, because
			// DateTimePickDialogUtil writes its result into tv_date and tv_time.
			secretaryBean.setTimebucket(tv_date.getText().toString().trim());
			secretaryBean.setDatetime(tv_time.getText().toString().trim());
			secretaryBean.setUserid(Constant.getUser().uid);
			mDatabaseHelper.saveOrUpdate(secretaryBean);
			showToast("保存成功");
			// Alarms are reset only after the bean is stored, so the rescheduling can include this
			// note's new values.
			alarmReserveConnection.getAlarmBinder().resetAllLableAlarm();
			finish();
			break;
		case R.id.relative_date:
			String date = tv_date.getText().toString().trim();
			String time = tv_time.getText().toString().trim();
			DateTimePickDialogUtil dialog = new DateTimePickDialogUtil(this,
					date, time);
			dialog.dateTimePicKDialog(tv_date, tv_time);
			break;
		case R.id.repetitiondays:
			new NumberPickerUtil(this, mNumber, repetitiondays,
					new CommunicationDailogListener() {
						@Override
						public void SaveClickListener(String str) {
							// Keeps mNumber in step with the picker so the save branch parses the
							// chosen value.
							mNumber = str;
							super.SaveClickListener(str);
						}
					}).showDialog();
			break;
		case R.id.reminddays:
			AlertDialog.Builder rbuilder = new AlertDialog.Builder(this);
			rbuilder.setTitle("请选择提醒时间");
			rbuilder.setItems(remindChoices, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					reminddays.setText(remindChoices[which]);
					// Replaces only the first index and keeps the second. For example, "0,3" with
					// item 2 picked becomes "2,3".
					String[] aheadoftimes = aheadoftime.split(",");
					aheadoftimes[0] = which + "";
					aheadoftime = aheadoftimes[0] + "," + aheadoftimes[1];
					dialog.dismiss();
				}
			});

			rbuilder.create().show();
			break;
		case R.id.secondtime:
			AlertDialog.Builder sbuilder = new AlertDialog.Builder(this);
			sbuilder.setTitle("请选择提醒时间");
			sbuilder.setItems(remindChoices, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					secondtime.setText(remindChoices[which]);
					String[] aheadoftimes = aheadoftime.split(",");
					// Same as the first reminder, but on the second slot: "2,3" with item 0 picked
					// becomes "2,0".
					aheadoftimes[1] = which + "";
					aheadoftime = aheadoftimes[0] + "," + aheadoftimes[1];
					dialog.dismiss();
				}
			});
			sbuilder.create().show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in initData.
		unbindService(alarmReserveConnection);
		super.onDestroy();
	}

}
