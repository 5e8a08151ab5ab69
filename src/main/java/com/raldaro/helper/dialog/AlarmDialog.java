/*
 * Bottom-sheet dialog with a 24-hour time picker preset to the current time. Save reports the
 * chosen time to the listener as "hour:minute" text. Cancel reports to the listener and closes.
 * Views are built in onCreate, so the picker exists only after the first show, while the listener
 * can be set at any time.
 */
package com.raldaro.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raldaro.helper.R;
import com.raldaro.helper.listener.CommunicationDailogListener;

import java.util.Calendar;

/**
 * 闹钟时间弹窗，保存时回调"时:分"
 */
public class AlarmDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView save, cancel;
	private TimePicker clock;
	private CommunicationDailogListener listener;

	public AlarmDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = LayoutInflater.from(context).inflate(R.layout.view_alarmclock_dialog, null);
		save = (TextView) view.findViewById(R.id.item_popupwindows_save);
		cancel = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		clock = (TimePicker) view.findViewById(R.id.clock);
		// 24-hour mode, so the reported hour is 0 to 23 with no AM/PM.
		clock.setIs24HourView(true);
		// 默认当前时间
		Calendar calendar = Calendar.getInstance();
		clock.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		clock.setCurrentMinute(calendar.get(Calendar.MINUTE));
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setContentView(view);
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// 点击弹窗上方空白处关闭
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge in the root view's coordinates. A finger lifted above it
				// dismisses the dialog, and every touch is consumed by returning true.
				int height = view.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height)
						AlarmDialog.this.dismiss();
				}
				return true;
			}
		});
	}

	public void setCommunicationDialogListener(CommunicationDailogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.item_popupwindows_save) {
			// Clearing focus commits a value still being typed into the picker before hour and
			// minute are read.
			clock.clearFocus();
			if (listener != null) {
				// No zero padding, so 9:05 comes out as "9:5" and parsers must split on ':'. Save
				// does not dismiss, so the listener must close the dialog if needed.
				listener.SaveClickListener(clock.getCurrentHour() + ":" + clock.getCurrentMinute());
			}
		} else if (id == R.id.item_popupwindows_cancel) {
			if (listener != null) {
				listener.CancelListener();
			}
			// Cancel dismisses even when no listener is set.
			dismiss();
		}
	}
}
