/*
 * A date-picker dialog that lets the user pick a date in solar or lunar form and returns both
 * forms through a listener when Save is tapped. The constructor stores the starting dates and
 * mode, and onCreate inflates the layout, seeds MyDatePicker when a mode was given, colours the
 * two mode tabs and wires the clicks. The type field is shared by onCreate and onClick. Value 1
 * means the gregorian tab is highlighted, and 2 means the lunar tab is. Tapping a tab switches it,
 * and on save it decides which form is recomputed from the other. Touches above the ll_popup panel
 * dismiss the dialog.
 */
package com.raldaro.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.Lunar;
import com.raldaro.helper.bean.Solar;
import com.raldaro.helper.listener.CommunicationDailogListener;
import com.raldaro.helper.view.LunarSolarConverter;
import com.raldaro.helper.view.MyDatePicker;

/**
 * 纪念日历变化方式弹框
 */
public class BirthdayCalendarDialog extends Dialog implements
View.OnClickListener {

	private Context context;

	private MyDatePicker datePicker;
	private TextView gregoriancalendar;
	private TextView lunarcalendar;
	/** 保存按钮 */
	private TextView btn_save;
	/**
	 * A value of 0 means no mode was passed in, and onCreate then treats the dialog as being in
	 * mode 1.
	 */
	private int type;
	/** 阳历 */
	private Solar solar;
	/** 阴历 */
	private Lunar lunar;

	/**
	 * The theme argument is passed to Dialog as its theme resource, not as a content layout; the
	 * content is inflated in onCreate.
	 */
	public BirthdayCalendarDialog(Context context, int theme, Lunar lunar,Solar solar ,int type) {
		super(context, theme);
		this.solar = solar;
		this.lunar = lunar;
		this.context = context;
		this.type = type;
	}

	private CommunicationDailogListener communicationDailogListener;

	public void setCommunicationDialogListener(
			CommunicationDailogListener communicationDailogListener) {
		this.communicationDailogListener = communicationDailogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.view_calendarbirthday_dialog, null);
		datePicker = (MyDatePicker) view.findViewById(R.id.citypicker);
		gregoriancalendar = (TextView) view.findViewById(R.id.gregoriancalendar);
		btn_save = (TextView) view.findViewById(R.id.btn_save);
		lunarcalendar = (TextView) view.findViewById(R.id.lunarcalendar);
		gregoriancalendar.setBackgroundResource(R.color.tab_btn);
		// With type 0 the picker is not seeded from solar or lunar, and only the gregorian tab
		// gets the tab_btn background set above.
		if(type != 0){
			datePicker.setDate(solar, lunar,type);
			if (type == 1) {
				gregoriancalendar.setBackgroundColor(context.getResources().getColor(R.color.light_blue900));
				lunarcalendar.setBackgroundColor(context.getResources().getColor(R.color.white));
				
				lunarcalendar.setTextColor(context.getResources().getColor(R.color.light_blue900));
				gregoriancalendar.setTextColor(context.getResources().getColor(R.color.white));
			}else {
				lunarcalendar.setBackgroundColor(context.getResources().getColor(R.color.light_blue900));
				gregoriancalendar.setBackgroundColor(context.getResources().getColor(R.color.white));
				
				lunarcalendar.setTextColor(context.getResources().getColor(R.color.white));
				gregoriancalendar.setTextColor(context.getResources().getColor(R.color.light_blue900));
			}
		}else {
			type = 1;
		}
		
		

		gregoriancalendar.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		lunarcalendar.setOnClickListener(this);

		setContentView(view);
		// 外层点击操作
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of ll_popup inside the root view is the boundary. An ACTION_UP at y=120
				// with the panel starting at 400 dismisses the dialog. Returning true consumes
				// every touch on the root view.
				int height = view.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height)
						BirthdayCalendarDialog.this.dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// The form the user was editing is the source. In mode 1 the lunar date is recomputed
			// from datePicker.solar, otherwise the solar date is recomputed from datePicker.lunar,
			// so the pair handed to the listener always matches.
			if (type == 1) {
				datePicker.lunar = LunarSolarConverter.SolarToLunar(datePicker.solar);
			}else {
				datePicker.solar = LunarSolarConverter.LunarToSolar(datePicker.lunar);
				
			}
			// A listener must have been set before Save is tapped. This branch does not dismiss
			// the dialog.
			communicationDailogListener.SaveClickListener(datePicker.lunar, datePicker.solar,type);
			break;
		case R.id.gregoriancalendar:
			gregoriancalendar.setBackgroundColor(context.getResources().getColor(R.color.light_blue900));
			lunarcalendar.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			lunarcalendar.setTextColor(context.getResources().getColor(R.color.light_blue900));
			gregoriancalendar.setTextColor(context.getResources().getColor(R.color.white));
			// The picker is told to show mode 1 and type is updated to match, so a later save
			// converts in the same direction as the tab shown.
			datePicker.changeDate(1);
			type = 1;
			break;
		case R.id.lunarcalendar:
			lunarcalendar.setBackgroundColor(context.getResources().getColor(R.color.light_blue900));
			gregoriancalendar.setBackgroundColor(context.getResources().getColor(R.color.white));
			
			lunarcalendar.setTextColor(context.getResources().getColor(R.color.white));
			gregoriancalendar.setTextColor(context.getResources().getColor(R.color.light_blue900));
			// This is the mirror of the gregorian case: the picker shows mode 2, and a later save
			// derives the solar date from the lunar one.
			datePicker.changeDate(2);
			type = 2;
			break;

		default:
			break;
		}
	}
}
