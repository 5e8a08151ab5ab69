/*
 * Draws a vertical wheel of strings centred on scrollY, where row i sits at the centre when
 * scrollY is i × unitHeight. Dragging moves scrollY between zero and the last row. On release, a
 * fast gesture flings through Scroller and a slow one snaps to the nearest row. scrollTask drives
 * both, reposting every 16 ms: a finished fling chains into settle, and a finished snap ends
 * scrolling and reports endSelect. selecting is reported on every drag and animation frame, while
 * selected changes only at the end of a scroll and in setData or setDefault.
 */
package com.raldaro.helper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.raldaro.helper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自绘的竖直滚动选择器（年、月、日），属性见declare-styleable NumberPicker
 */
public class ScrollerNumberPicker extends View {

	private ArrayList<String> dataList = new ArrayList<String>();
	/** 当前滚动距离：第0行在中间时为0，第i行在中间时为i*unitHeight */
	private float scrollY = 0;
	/**
	 * Index committed at the end of a scroll; while the wheel moves it can differ from
	 * nearestIndex.
	 */
	private int selected = 0;

	private int normalColor;
	private float normalFont;
	private int selectedColor;
	private float selectedFont;
	private float unitHeight;
	private int itemNumber;
	private int lineColor;
	private float maskHight;
	private boolean noEmpty;
	private boolean isEnable;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private Paint maskPaint = new Paint();

	private OnSelectListener onSelectListener;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastY;
	private boolean isFling = false;
	private boolean isScrolling = false;
	private int minFling;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Handles three cases: the scroll is still moving, a fling has just ended and a snap
			// comes next, or a snap has just ended and the wheel finishes and notifies.
			if (scroller.computeScrollOffset()) {
				scrollY = scroller.getCurrY();
				notifySelecting();
				invalidate();
				postDelayed(this, 16);
			} else if (isFling) {
				isFling = false;
				scrollY = scroller.getCurrY();
				settle();
			} else {
				scrollY = scroller.getCurrY();
				isScrolling = false;
				invalidate();
				notifyEnd();
			}
		}
	};

	public ScrollerNumberPicker(Context context) {
		this(context, null);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker, defStyle, 0);
		normalColor = a.getColor(R.styleable.NumberPicker_normalTextColor, Color.GRAY);
		normalFont = a.getDimension(R.styleable.NumberPicker_normalTextSize, 14 * density);
		selectedColor = a.getColor(R.styleable.NumberPicker_selecredTextColor, Color.BLACK);
		selectedFont = a.getDimension(R.styleable.NumberPicker_selecredTextSize, 22 * density);
		unitHeight = a.getDimension(R.styleable.NumberPicker_unitHight,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()));
		itemNumber = a.getInt(R.styleable.NumberPicker_itemNumber, 7);
		lineColor = a.getColor(R.styleable.NumberPicker_lineColor, Color.BLACK);
		maskHight = a.getDimension(R.styleable.NumberPicker_maskHight, unitHeight);
		noEmpty = a.getBoolean(R.styleable.NumberPicker_noEmpty, true);
		isEnable = a.getBoolean(R.styleable.NumberPicker_isEnable, true);
		a.recycle();
		// Non-positive attribute values fall back to 40 raw px and 7 rows, which keeps the row
		// arithmetic away from zero divisors.
		if (unitHeight <= 0) {
			unitHeight = 40;
		}
		if (itemNumber <= 0) {
			itemNumber = 7;
		}
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(2);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 设置数据；内容变化时回到第0行 */
	public void setData(List<String> data) {
		if (data == null) {
			data = new ArrayList<String>();
		}
		// Data with equal content keeps the current position. Otherwise the list is copied, so
		// later changes to the caller's list do not affect drawing.
		if (data.equals(dataList)) {
			return;
		}
		dataList = new ArrayList<String>(data);
		stopScroll();
		scrollY = 0;
		selected = 0;
		invalidate();
	}

	/** 选中第index行，不回调监听 */
	public void setDefault(int index) {
		if (dataList.isEmpty()) {
			return;
		}
		// The index is clamped to the rows: with 5 rows, index 9 becomes 4 and scrollY becomes 4 ×
		// unitHeight.
		if (index < 0) {
			index = 0;
		}
		if (index > dataList.size() - 1) {
			index = dataList.size() - 1;
		}
		// Returns early when the wheel is already resting on that row.
		if (index == selected && scrollY == index * unitHeight && !isScrolling) {
			return;
		}
		stopScroll();
		selected = index;
		scrollY = index * unitHeight;
		invalidate();
	}

	public int getSelected() {
		return selected;
	}

	public String getSelectedText() {
		return selected >= 0 && selected < dataList.size() ? dataList.get(selected) : "";
	}

	public boolean isScrolling() {
		return isScrolling;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	private void stopScroll() {
		removeCallbacks(scrollTask);
		scroller.forceFinished(true);
		isFling = false;
		isScrolling = false;
	}

	/**
	 * The scroll range is zero for 0 or 1 rows.
	 */
	private float maxScroll() {
		return Math.max(dataList.size() - 1, 0) * unitHeight;
	}

	private int nearestIndex() {
		// Rounds to the closest row: with unitHeight 40, scrollY 58 gives 1 and 61 gives 2. On an
		// empty list the clamp yields 0, so callers check for emptiness before indexing.
		int index = Math.round(scrollY / unitHeight);
		return Math.max(0, Math.min(index, dataList.size() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wide enough for about four characters at the selected size, and tall enough for
		// itemNumber rows unless the parent imposes a size.
		int width = resolveSize(Math.max(getSuggestedMinimumWidth(), (int) (selectedFont * 4)), widthMeasureSpec);
		int height = resolveSize((int) (itemNumber * unitHeight), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		for (int i = 0; i < dataList.size(); i++) {
			// Rows lying more than one unit outside the view are skipped.
			float y = centerY + i * unitHeight - scrollY;
			if (y < -unitHeight || y > getHeight() + unitHeight) {
				continue;
			}
			// Rows within half a unit of the centre take the selected colour and size, so the
			// highlight moves as the wheel passes each row.
			boolean inBand = Math.abs(y - centerY) < unitHeight / 2;
			textPaint.setColor(inBand ? selectedColor : normalColor);
			textPaint.setTextSize(inBand ? selectedFont : normalFont);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(dataList.get(i), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
		// 中间选中区域的上下两条线
		canvas.drawLine(0, centerY - unitHeight / 2, getWidth(), centerY - unitHeight / 2, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2, getWidth(), centerY + unitHeight / 2, linePaint);
		// 上下的渐隐遮罩
		if (maskHight > 0) {
			// The gradients fade from nearly opaque white at the edges to transparent toward the
			// centre.
			maskPaint.setShader(new LinearGradient(0, 0, 0, maskHight, 0xf0ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, getWidth(), maskHight, maskPaint);
			maskPaint.setShader(new LinearGradient(0, getHeight() - maskHight, 0, getHeight(), 0x00ffffff, 0xf0ffffff,
					Shader.TileMode.CLAMP));
			canvas.drawRect(0, getHeight() - maskHight, getWidth(), getHeight(), maskPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false when disabled or empty leaves the gesture to other views.
		if (!isEnable || dataList.isEmpty()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			isScrolling = true;
			lastY = event.getY();
			// Asks the parent not to intercept, so a surrounding scrolling or pulling container
			// does not take the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// The content follows the finger: moving down 10 px lowers scrollY by 10 and brings
			// earlier rows toward the centre.
			scrollY -= event.getY() - lastY;
			scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
			lastY = event.getY();
			notifySelecting();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vy = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(vy) > minFling) {
				isFling = true;
				// Velocity is in px per second and is negated because scrollY rises as the finger
				// moves up; the fling is bounded to 0 to maxScroll.
				scroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, 0, (int) maxScroll());
				post(scrollTask);
			} else {
				settle();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 停下后对齐到最近的一行 */
	private void settle() {
		isScrolling = true;
		// With noEmpty false the target is the current position, so the wheel stays where it
		// stopped and this returns at once through notifyEnd.
		float target = noEmpty ? nearestIndex() * unitHeight : scrollY;
		if (target == scrollY) {
			isScrolling = false;
			invalidate();
			notifyEnd();
			return;
		}
		// The distance is measured from the truncated start: scrollY 58.6 heading to 40 starts at
		// 58 with dy −18 over 200 ms.
		scroller.startScroll(0, (int) scrollY, 0, (int) (target - (int) scrollY), 200);
		post(scrollTask);
	}

	private void notifySelecting() {
		if (onSelectListener != null && !dataList.isEmpty()) {
			int index = nearestIndex();
			onSelectListener.selecting(index, dataList.get(index));
		}
	}

	private void notifyEnd() {
		if (dataList.isEmpty()) {
			return;
		}
		// selected is committed from the final position here, before endSelect is called.
		selected = nearestIndex();
		if (onSelectListener != null) {
			onSelectListener.endSelect(selected, dataList.get(selected));
		}
	}

	/** 选择监听 */
	public interface OnSelectListener {
		/** 结束选择 */
		public void endSelect(int id, String text);

		/** 选中的内容 */
		public void selecting(int id, String text);
	}
}
