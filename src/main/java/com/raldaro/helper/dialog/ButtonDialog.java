/*
 * Bottom-sheet dialog with two option buttons and a cancel button, each reported to a
 * ButtonDailogListener. The dialog never dismisses itself on a button press, only on a tap above
 * its panel. Labels are kept in fields and applied by showText, which onCreate also calls once the
 * views exist, so setButtonText works before or after the first show.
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

import com.raldaro.helper.R;
import com.raldaro.helper.listener.ButtonDailogListener;

/**
 * 底部两个选项加取消的弹窗
 */
public class ButtonDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView first, two, cancel;
	/**
	 * Default labels, used until setButtonText replaces them.
	 */
	private String firstText = "添加生日";
	private String twoText = "添加记事";
	private ButtonDailogListener listener;

	public ButtonDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = LayoutInflater.from(context).inflate(R.layout.view_secretary_dialog, null);
		first = (TextView) view.findViewById(R.id.item_popupwindows_first);
		two = (TextView) view.findViewById(R.id.item_popupwindows_two);
		cancel = (TextView) view.findViewById(R.id.item_popupwindows_cancel);
		first.setOnClickListener(this);
		two.setOnClickListener(this);
		cancel.setOnClickListener(this);
		showText();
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
				// The panel's top edge in root coordinates. A finger lifted above it dismisses the
				// dialog, and all touches are consumed.
				int height = view.findViewById(R.id.ll_popup).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height)
						ButtonDialog.this.dismiss();
				}
				return true;
			}
		});
	}

	public void setButtonDialogListener(ButtonDailogListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置两个按钮的文字，第二个为""时隐藏第二个按钮；show()之前或之后调用都可以
	 */
	public void setButtonText(String firstText, String twoText) {
		this.firstText = firstText;
		this.twoText = twoText;
		showText();
	}

	private void showText() {
		// Before onCreate the views are null. The stored text is applied later, when onCreate
		// calls this method.
		if (first == null) {
			return;
		}
		first.setText(firstText);
		two.setText(twoText);
		// A null or empty second label hides the second button. The first button always stays
		// visible, even with null text.
		two.setVisibility(twoText == null || twoText.equals("") ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Without a listener every button, including cancel, does nothing and the dialog stays
		// open.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.item_popupwindows_first) {
			listener.FirstClickListener();
		} else if (id == R.id.item_popupwindows_two) {
			listener.TwoClickListener();
		} else if (id == R.id.item_popupwindows_cancel) {
			listener.CancelListener();
		}
	}
}
