/*
 * Shows a vertical, scrollable column of text rows, padded with blank rows above and below so the
 * first and last real items can sit in the middle row, and snaps to a whole row when scrolling
 * stops. setItems builds one TextView per row and sizes the view to show 2·offset+1 rows; every
 * scroll change recolours the row under the middle; after the finger lifts, a task polls the
 * scroll position until it settles, aligns it, and reports the middle row to the listener. The
 * offset must be set before setItems, since the padding and the visible row count are both taken
 * from it then.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动的一列文字，停下时对齐到最近的一行并回调选中项
 */
public class WheelView extends ScrollView {

	public static final String TAG = WheelView.class.getSimpleName();

	/** 选中回调，selectedIndex含上方的空白行数(offset) */
	public static class OnWheelViewListener {
		/**
		 * Does nothing by default; callers override it. It is called on every settle that lands
		 * inside items, even when the row did not change.
		 */
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private Context context;
	/**
	 * Holds one TextView per entry of items, in the same order, so child i shows items.get(i);
	 * refreshItemView and the selection indices rely on that.
	 */
	private LinearLayout views;
	/** 含上下空白行的数据 */
	private List<String> items = new ArrayList<String>();
	/** 上下各留的空白行数 */
	private int offset = 1;
	/** 每页显示的行数 */
	private int displayItemCount;
	/**
	 * Index into items including the blank rows, so with offset 1 the first real item is 1;
	 * getSeletedIndex subtracts offset again.
	 */
	private int selectedIndex = 1;
	/**
	 * Scroll position seen on the previous poll; the scroll task compares it with the current one
	 * to decide whether scrolling has stopped.
	 */
	private int initialY;
	/**
	 * Height in pixels of one row, measured from the first TextView created and reused for every
	 * row; while it is zero, snapping, colouring and the divider lines all do nothing.
	 */
	private int itemHeight = 0;
	/**
	 * Milliseconds between checks for the scroll having stopped.
	 */
	private int newCheck = 50;
	private Paint paint;
	private OnWheelViewListener onWheelViewListener;

	/**
	 * Reschedules itself every newCheck ms until two polls see the same scrollY, then snaps to the
	 * nearer row boundary. With itemHeight 100 and offset 1: at y 260 the remainder 60 exceeds 50,
	 * so it scrolls to 300 and selects 2+1+1 = 4; at y 240 it scrolls back to 200 and selects 2+1
	 * = 3.
	 */
	private Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			int newY = getScrollY();
			if (initialY - newY == 0) {
				// 停止滚动了，对齐到最近的一行
				if (itemHeight == 0) {
					return;
				}
				final int remainder = initialY % itemHeight;
				final int divided = initialY / itemHeight;
				if (remainder == 0) {
					selectedIndex = divided + offset;
					onSeletedCallBack();
				} else if (remainder > itemHeight / 2) {
					// The snapping scroll is not polled again; the selection is set from the
					// target row before the scroll finishes.
					smoothScrollTo(0, initialY - remainder + itemHeight);
					selectedIndex = divided + offset + 1;
					onSeletedCallBack();
				} else {
					smoothScrollTo(0, initialY - remainder);
					selectedIndex = divided + offset;
					onSeletedCallBack();
				}
			} else {
				initialY = getScrollY();
				postDelayed(scrollerTask, newCheck);
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		this.addView(views);
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Replaces all rows; the entries are copied into items, so later changes to the passed list
	 * are not seen. With offset 1, ["a","b"] becomes ["", "a", "b", ""].
	 */
	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		// 前面和后面补全空白行
		for (int i = 0; i < offset; i++) {
			items.add(0, "");
			items.add("");
		}
		initData();
	}

	private void initData() {
		// The middle row plus offset rows on each side, e.g. 3 for offset 1.
		displayItemCount = offset * 2 + 1;
		views.removeAllViews();
		for (String item : items) {
			views.addView(createView(item));
		}
		// Colours the rows for scroll position 0, where the middle row is the first real item.
		refreshItemView(0);
	}

	private TextView createView(String item) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setText(item);
		tv.setGravity(Gravity.CENTER);
		int padding = dip2px(15);
		tv.setPadding(padding, padding, padding, padding);
		// Only the first row is measured, with no size limits; every row shares the same text
		// size, padding and single-line setting, so the rest are taken to be as tall.
		if (itemHeight == 0) {
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = tv.getMeasuredHeight();
			if (itemHeight > 0) {
				// 高度只显示displayItemCount行，沿用布局里原有的LayoutParams
				ViewGroup.LayoutParams lp = this.getLayoutParams();
				// The height is set only when this view already has layout params, e.g. from
				// inflation or from being added to a parent.
				if (lp != null) {
					lp.height = itemHeight * displayItemCount;
					this.setLayoutParams(lp);
				}
			}
		}
		return tv;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItemView(t);
	}

	/** 中间一行用蓝色，其余灰色 */
	private void refreshItemView(int y) {
		if (itemHeight == 0) {
			return;
		}
		// Picks the row under the middle for scroll position y, rounding to the nearer row: with
		// itemHeight 100 and offset 1, y 149 gives 1+1 = 2 and y 151 gives 1+1+1 = 3.
		int position = y / itemHeight + offset;
		int remainder = y % itemHeight;
		int divided = y / itemHeight;
		if (remainder > itemHeight / 2) {
			position = divided + offset + 1;
		}
		int childSize = views.getChildCount();
		for (int i = 0; i < childSize; i++) {
			TextView itemView = (TextView) views.getChildAt(i);
			if (itemView == null) {
				return;
			}
			itemView.setTextColor(position == i ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (itemHeight == 0 || getWidth() == 0) {
			return;
		}
		// 选中区域上下两条分割线
		if (paint == null) {
			paint = new Paint();
			paint.setColor(Color.parseColor("#83cde6"));
			paint.setStrokeWidth(dip2px(1f));
		}
		// Canvas coordinates include the scroll, so adding getScrollY keeps the lines on the edges
		// of the middle visible row: with itemHeight 100, offset 1 and scrollY 300 they fall at
		// 400 and 500, across the middle two thirds of the width.
		float top = getScrollY() + itemHeight * offset;
		float bottom = getScrollY() + itemHeight * (offset + 1);
		canvas.drawLine(getWidth() / 6f, top, getWidth() * 5 / 6f, top, paint);
		canvas.drawLine(getWidth() / 6f, bottom, getWidth() * 5 / 6f, bottom, paint);
	}

	/**
	 * 选中回调
	 */
	private void onSeletedCallBack() {
		// Skips the call when the index is outside items, so nothing is reported for a position
		// past either end.
		if (null != onWheelViewListener && selectedIndex >= 0 && selectedIndex < items.size()) {
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	/** 选中第position项（不含空白行的位置） */
	public void setSeletion(int position) {
		// The scroll runs later on the UI thread, so itemHeight is read then; position 2 with
		// itemHeight 100 scrolls to 200, putting items index 2+offset in the middle row.
		final int p = position;
		selectedIndex = p + offset;
		this.post(new Runnable() {
			@Override
			public void run() {
				WheelView.this.scrollTo(0, p * itemHeight);
				refreshItemView(p * itemHeight);
			}
		});
	}

	public String getSeletedItem() {
		// Indexes items with the blank rows included, so a blank row gives an empty string.
		return items.get(selectedIndex);
	}

	public int getSeletedIndex() {
		return selectedIndex - offset;
	}

	/**
	 * Passes a third of the velocity, so a fling of 3000 px/s moves as if it were 1000.
	 */
	@Override
	public void fling(int velocityY) {
		// 减慢惯性滚动
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the finger lifting starts the stop check; a fling begun by that lift is followed
		// until it ends.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			startScrollerTask();
		}
		return super.onTouchEvent(ev);
	}

	/** 手指离开后每隔一段时间检查是否停止滚动 */
	public void startScrollerTask() {
		initialY = getScrollY();
		// Drops any pending check so only one polling chain runs at a time.
		removeCallbacks(scrollerTask);
		this.postDelayed(scrollerTask, newCheck);
	}

	public OnWheelViewListener getOnWheelViewListener() {
		return onWheelViewListener;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round: 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
