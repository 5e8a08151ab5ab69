/*
 * A reminder-choice dialog: a grid of reminder options built by RemindAdapter from remindDays. The
 * adapter is handed the static isSelected map, which is shared by every instance of this class.
 * Save copies the adapter's map back into that field, turns it into a comma-separated list of day
 * counts with Merge, and passes the list to the listener. Cancel only notifies the listener.
 * Neither button dismisses the dialog, and both do nothing while no listener is set. An ACTION_UP
 * above ll_popup dismisses it.
 */
package com.raldaro.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.adapter.RemindAdapter;
import com.raldaro.helper.listener.CommunicationDailogListener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 提醒方式弹窗
 */
public class CommunicationDialog extends Dialog implements View.OnClickListener {

	private TextView save, cancel;
	private GridView gridView;
	private String remindDays;
	private Context context;
	private RemindAdapter gridAdapter;
	/**
	 * The map is keyed by grid position with a selected flag per position. Because it is static,
	 * it holds across dialog instances.
	 */
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public CommunicationDialog(Context context, int theme, String remindDays) {
		super(context, theme);
		this.remindDays = remindDays;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.view_communication_dialog, null);
		save = (TextView) view.findViewById(R.id.item_popupwindows_save);
		cancel = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		gridView = (GridView) view.findViewById(R.id.remindlist);
		gridAdapter = new RemindAdapter(context, remindDays);
		gridAdapter.setIsSelected(isSelected);
		gridView.setAdapter(gridAdapter);
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		setContentView(view);
		// 外层点击操作
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of ll_popup marks the panel: releasing a touch above it closes the
				// dialog, and every touch on the root view is consumed.
				int height = view.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height)
						CommunicationDialog.this.dismiss();
				}
				return true;
			}
		});
	}

	private CommunicationDailogListener listener;

	public void setCommunicationDialogListener(
			CommunicationDailogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (listener != null) {
			if (id == R.id.item_popupwindows_save) {
				isSelected = gridAdapter.getIsSelected();
				listener.SaveClickListener(Merge(isSelected));
			}
			if (id == R.id.item_popupwindows_cancel) {
				listener.CancelListener();
			}
		}
	}

	/**
	 * Each selected position below 6 is mapped to a day count (0→0, 1→7, 2→1, 3→14, 4→3, 5→30).
	 * The counts are joined with commas in the order the HashMap yields its keys. For example,
	 * positions 2 and 5 selected give the entries "1" and "30". With nothing selected, the result
	 * is the empty string.
	 */
	public String Merge(HashMap<Integer, Boolean> isSelected) {
		String result = "";
		Iterator<Integer> iter = isSelected.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			// Positions mapped to false, and positions 6 and above, add nothing.
			if (isSelected.get(key) && Integer.parseInt(String.valueOf(key))<6) {
				// The comma goes only before the second and later entries, so there is no leading
				// or trailing separator.
				if (!result.equals("")) {
					result += ",";
				}
				switch (Integer.parseInt(String.valueOf(key))) {
				case 0:
					result += "0";
					break;
				case 1:
					result += "7";
					break;
				case 2:
					result += "1";
					break;
				case 3:
					result += "14";
					break;
				case 4:
					result += "3";
					break;
				case 5:
					result += "30";
					break;

				default:
					break;
				}
			}
		}
		return result;
	}
}
