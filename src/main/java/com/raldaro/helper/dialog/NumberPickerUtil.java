/*
 * A day-count wheel in an AlertDialog, offering 00 to 30 days. showDialog fills two parallel
 * lists, builds the dialog, starts the wheel on the row matching the caller's value, and updates
 * number each time the wheel settles. Confirm writes number plus "天" into tvNum, passes number to
 * the listener and closes the dialog. Cancel only closes it.
 */
package com.raldaro.helper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.listener.CommunicationDailogListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 天数滚轮
 */
public class NumberPickerUtil {

	private WheelView wheelView_number;
	private Button btn_confirm, btn_cancel;

	// 滚轮数据
	private List<String> number_list = new ArrayList<String>();

	// 滚轮选中值
	private List<String> number_list_final = new ArrayList<String>();

	/**
	 * This holds a two-digit string such as "05". It starts as the caller's value and is replaced
	 * by the wheel's selection.
	 */
	String number ="";

	private AlertDialog alertDialog;
	private TextView tvNum;

	private Activity mActivity;

	CommunicationDailogListener dailogListener;

	public NumberPickerUtil(Activity activity, String number,TextView tvNum, CommunicationDailogListener dailogListener) {
		mActivity = activity;
		this.number = number;
		this.tvNum = tvNum;
		this.dailogListener = dailogListener;

	}

	/**
	 * number_list_final receives "00".."30", and number_list receives the same strings with "天"
	 * appended at the same indices, so one index addresses both lists.
	 */
	void initData() {
		for (int i = 0; i <31 ; i++) {
			String temp = i + "";
			if(temp.length() == 1){
				temp = "0"+temp;
			}
			number_list_final.add(temp);
			temp = temp+"天";
			number_list.add(temp);
		}
	}

	public void showDialog() {
		initData();

		View mView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_timepicker_order, null);
		alertDialog = new AlertDialog.Builder(mActivity).create();
		// The custom layout is put on the window after show(), and the buttons and wheel are then
		// looked up through that window.
		alertDialog.show();
		alertDialog.getWindow().setContentView(mView);
		btn_confirm = (Button) alertDialog.getWindow().findViewById(
				R.id.btn_confirm);
		btn_cancel = (Button) alertDialog.getWindow()
				.findViewById(R.id.btn_cancel);
		wheelView_number = (WheelView) alertDialog.getWindow().findViewById(
				R.id.wheelView_day);


		int day_index = 0;
		for (String string : number_list_final) {
			AbLogUtils.i("TAG", "day" + string);
		}
		AbLogUtils.i("TAG", "start_day:" + number);
		
		// A starting value that matches none of "00".."30", for example an unpadded "5", leaves
		// the wheel at index 0.
		for (int i = 0; i < number_list_final.size(); i++) {
			if (number.equals(number_list_final.get(i))) {
				day_index = i;
				break;
			}
		}



		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvNum.setText(number+"天");
				dailogListener.SaveClickListener(number);
				alertDialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		
		wheelView_number.setOffset(1);
		wheelView_number.setItems(number_list);
		wheelView_number.setSeletion(day_index);
		wheelView_number.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// One is subtracted from selectedIndex to index the list, so selectedIndex 1
				// becomes "00" and selectedIndex 31 becomes "30".
				number = number_list_final.get(selectedIndex-1);
				Log.i("OrderDatePickerUtil", " wheelView_day selectedIndex: " + selectedIndex + ", item: " + item);
			}
		});


	}


}
