/*
 * Shows a dialog with day, hour and minute wheels and writes the picked time into the given
 * EditText. The constructor stores the starting day, hour and minute and the field's current text.
 * showDialog builds the option lists, selects the wheels at the starting values and keeps the date
 * and time labels in step with the wheels. On confirm, users of level 1 to 5 may only keep a time
 * whose hour is from 17 to 24 or from 0 to 7, and otherwise the field gets back its earlier text.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.AddTableListener;
import com.raldaro.helper.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderDatePickerUtil {

	private Button btn_cancel;
	private Button btn_confirm;
	private WheelView wheelView_day;
	private WheelView wheelView_hour;
	private WheelView wheelView_minute;
	private TextView tv_time;
	private TextView tv_date;
	private String day;
	/**
	 * Holds the two-digit hour shown in tv_time; it is paired with minute below. Each of these two
	 * wheel listeners changes one value and rebuilds the label from both, so both must already
	 * hold the starting values before any wheel moves.
	 */
	private String hour;
	private String minute;
	private String time;
	private String date;
	private AlertDialog alertDialog;
	private EditText comeTime;
	private String beforeCometime;//编辑前的cometime
	private Activity mActivity;
	/////////////////
	private String start_day = "";
	/**
	 * The starting values must be two-digit strings such as "05", matching entries of the *_final
	 * lists.
	 */
	private String start_hour = "";
	private String start_minute = "";
	//////////
	private List<String> minute_list = new ArrayList<String>();
	private List<String> hour_list = new ArrayList<String>();
	private List<String> day_list = new ArrayList<String>();
	/**
	 * The *_final lists hold bare two-digit values for output, and the other lists hold the same
	 * values with a unit suffix for the wheels; entries at equal indices belong together.
	 * date_list holds the yyyy-MM-dd text for each day.
	 */
	private List<String> minute_list_final = new ArrayList<String>();
	private List<String> hour_list_final = new ArrayList<String>();
	private List<String> day_list_final = new ArrayList<String>();
	private List<String> date_list = new ArrayList<String>();
	/**
	 * 接收时间设置成初始时间
	 * @param comeTime  要添加到那个editText
	 * @param startday  天
	 * @param starthour   小时
	 * @param startminute  分钟
	 */
	public OrderDatePickerUtil(Activity activity,EditText comeTime,String startday,
			String starthour,String startminute) {
		super();
		mActivity = activity;
		this.comeTime = comeTime;
		this.start_day = startday;
		this.start_hour = starthour;
		this.start_minute = startminute;
		//记录进入时候的时间
		beforeCometime = comeTime.getText().toString().trim();
	}
	
	/**
	 * Fills 60 minutes and 24 hours, padded to two digits, and 15 days starting today.
	 */
	void initData() {
		for(	int i = 0;i < 60;i++)
		{
			String str = i+"";
			if(str.length() == 1)
			{
				str = "0" + str;
			}
			minute_list_final.add(str);
			minute_list.add(str+"分");
		}
		for(	int i = 0;i < 24;i++)
		{
			String str = i+"";
			if(str.length() == 1)
			{
				str = "0" + str;
			}
			hour_list_final.add(str);
			hour_list.add(str+"时");
		}
		Calendar ca = Calendar.getInstance();
		String day = ca.get(Calendar.DATE)+"";
		if(day.length() == 1)
			day="0"+day;
		day_list.add(day+"日");
		String year = ca.get(Calendar.YEAR)+"";
		String month = (ca.get(Calendar.MONTH) + 1)+"";
		if(month.length() == 1)
			month="0"+month;
		String date = ca.get(Calendar.DAY_OF_MONTH)+"";
		if(date.length() == 1)
			date="0"+date;
		date_list.add(year+"-"+month+"-"+date);
		day_list_final.add(date);
		// Adding a day through Calendar rolls the month and year over, so both are read again on
		// each step: after the 31st of a 31-day month, the next entry is "01" with the month
		// raised by one.
		for(int i = 0;i < 14;i++)
		{
			ca.add(Calendar.DATE, 1);
			String str = ca.get(Calendar.DATE)+"";
			if(str.length() == 1)
			{
				str = "0" + str;
			}
			day_list.add(str+"日");
			String m_year = ca.get(Calendar.YEAR)+"";
			String m_month = (ca.get(Calendar.MONTH) + 1)+"";
			if(m_month.length() == 1)
				m_month="0"+m_month;
			String m_date = ca.get(Calendar.DAY_OF_MONTH)+"";
			if(m_date.length() == 1)
				m_date="0"+m_date;
			day_list_final.add(m_date);
			date_list.add(m_year+"-"+m_month+"-"+m_date);
		}
		
	}
	public void showDialog() {
		initData();
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_timepicker_order,
				null);
		alertDialog = new AlertDialog.Builder(mActivity).create();
		alertDialog.show();
		// The layout must be the window content before the findViewById calls below, because the
		// views exist only after this.
		alertDialog.getWindow().setContentView(mView);
		tv_date = (TextView) alertDialog.getWindow().findViewById(R.id.tv_date);
		tv_time = (TextView) alertDialog.getWindow().findViewById(R.id.tv_time);
		btn_confirm = (Button) alertDialog.getWindow().findViewById(
				R.id.btn_confirm);
		btn_cancel = (Button) alertDialog.getWindow().findViewById(
				R.id.btn_cancel);
		wheelView_day = (WheelView) alertDialog.getWindow().findViewById(
				R.id.wheelView_day);
		wheelView_hour = (WheelView) alertDialog.getWindow().findViewById(
				R.id.wheelView_hour);
		wheelView_minute = (WheelView) alertDialog.getWindow().findViewById(
				R.id.wheelView_minute);

		// 获取系统时间
		Calendar calendar = Calendar.getInstance();
		// 小时
		String hour_system = calendar.get(Calendar.HOUR_OF_DAY) + "";
		// 分钟
		String minute_system = calendar.get(Calendar.MINUTE) + "";
		// 年
		String year_system = calendar.get(Calendar.YEAR) + "";
		// 月
		String month_system = (calendar.get(Calendar.MONTH) + 1) + "";
		// 日
		String day_system = calendar.get(Calendar.DAY_OF_MONTH) + "";
		// 补零
		if (month_system.length() == 1)
			month_system = "0" + month_system;
		if (day_system.length() == 1)
			day_system = "0" + day_system;
		// 判断小时补零
		if (hour_system.length() == 1)
			hour_system = "0" + hour_system;
		// 判断分钟补零
		if (minute_system.length() == 1)
			minute_system = "0" + minute_system;

		// 系统时间,下面按起始时间重设
		hour = hour_system;
		minute = minute_system;
		for(String str : day_list_final)
		{
			AbLogUtils.i("TAG", "day" + str);
		}
		
		// Each search sets the index before comparing, so it stops at the first match and
		// otherwise ends on the last entry. A start_day of "40" gives index 14, the last of 15
		// days, and an unmatched hour gives 23.
		int day_index = 0;
		AbLogUtils.i("TAG", "start_day:" + start_day);
		for(int i = 0;i < day_list_final.size();i++)
		{
			day_index = i;
			if(start_day.equals(day_list_final.get(i)))
			{
				break;
			}
		}
		int hour_index = 0;
		for(int i = 0;i < hour_list.size();i++)
		{
			hour_index = i;
			if(start_hour.equals(hour_list_final.get(i)))
			{
				break;
			}
		}
		int minute_index = 0;
		for(int i = 0;i < minute_list.size();i++)
		{
			minute_index = i;
			if(start_minute.equals(minute_list_final.get(i)))
			{
				break;
			}
		}
		// 未转动的转轮沿用显示的起始时分,而不是系统时间
		hour = hour_list_final.get(hour_index);
		minute = minute_list_final.get(minute_index);
		tv_date.setText(date_list.get(day_index));
		tv_time.setText(hour_list_final.get(hour_index)+":"+minute_list_final.get(minute_index));
		
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The hour is parsed from the "HH:mm" label. For 16:30 the hour 16 is in neither
				// range, so the field is reset to beforeCometime and a notice is shown. At these
				// levels, only accepted picks notify AddTableListener with the date.
				String userLevel = Constant.getUser().level;
				if(userLevel.equals("1") || userLevel.equals("2") || userLevel.equals("3") || userLevel.equals("4") || userLevel.equals("5"))
				{
					//不能预约过号
					String timer[] = DateUtils.getSplit(tv_time.getText().toString().trim(), ":");
					if(Integer.parseInt(timer[0]) >= 17 && Integer.parseInt(timer[0]) <= 24)
					{
						// Writes the date and time joined by four spaces, as "yyyy-MM-dd
						// HH:mm".
						comeTime.setText(tv_date.getText() + "    " + tv_time.getText());
						
						String mDate = tv_date.getText().toString().trim();
						AddTableListener.notifyAllRefresh(mDate);//预约
						
					}
					else if(Integer.parseInt(timer[0]) >= 0 && Integer.parseInt(timer[0]) <= 7)
					{
						comeTime.setText(tv_date.getText() + "    " + tv_time.getText());
						
						String mDate = tv_date.getText().toString().trim();
						AddTableListener.notifyAllRefresh(mDate);//预约
						
					}
					else
					{
						comeTime.setText(beforeCometime);
						Toast toast = Toast.makeText(MyApplication.getInstance().getApplicationContext(), "我们的营业时间是19:00-08:00", 2);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					
				}
				else
				{
					comeTime.setText(tv_date.getText() + "    " + tv_time.getText());
				}
				
				// The dialog closes on every confirm, accepted or not; cancel leaves the field as
				// it is.
				alertDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		// The listeners subtract 1 from selectedIndex before reading the lists, matching this
		// offset of 1.
		wheelView_day.setOffset(1);
		wheelView_day.setItems(day_list);
		wheelView_day.setSeletion(day_index);
		wheelView_day
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						// Only the date label changes here; the time label is rebuilt by the hour
						// and minute listeners.
						tv_date.setText(date_list.get(selectedIndex-1));
					}

				});
		wheelView_hour.setOffset(1);
		wheelView_hour.setItems(hour_list);
		wheelView_hour.setSeletion(hour_index);
		wheelView_hour
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						hour = hour_list_final.get(selectedIndex - 1);
						tv_time.setText(hour + ":" + minute);
					}

				});
		wheelView_minute.setOffset(1);
		wheelView_minute.setItems(minute_list);
		wheelView_minute.setSeletion(minute_index);
		wheelView_minute
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String item) {
						minute = minute_list_final.get(selectedIndex - 1);
						tv_time.setText(hour + ":" + minute);
					}

				});
	}
	
		

}
