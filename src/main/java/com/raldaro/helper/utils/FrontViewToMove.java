/*
 * Lets a list row's front view be dragged left by up to xToMove pixels and then snaps it open or
 * closed. The constructor resets the offset and installs the listener. The listener records the
 * down point and starting offset, treats the gesture as a swipe once it passes the touch slop
 * sideways, and animates to -xToMove or 0 on release.
 */
package com.raldaro.helper.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 描述 ： ListView条目左滑露出右侧删除按钮
 */
@SuppressLint({"ClickableViewAccessibility", "Recycle"})
public class FrontViewToMove {

	//要移动的View
	private View frontView;
	private ListView listView;
	//删除按钮宽度，即最多左移的距离
	private int xToMove;
	private int touchSlop;
	//手指放下时的坐标
	private float downX, downY;
	//手指放下时View已有的偏移
	private float startX;
	private boolean isSwiping = false;

	public FrontViewToMove(View frontView, ListView listView, int w, Context context) {
		this.frontView = frontView;
		this.listView = listView;
		this.xToMove = w;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 复用的条目先回到原位
		ViewHelper.setTranslationX(frontView, 0);
		moveListener();
	}

	/**
	 * 添加FrontView触摸事件.
	 */
	public void moveListener() {
		frontView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (MotionEventCompat.getActionMasked(motionEvent)) {
				case MotionEvent.ACTION_DOWN:
					downX = motionEvent.getRawX();
					downY = motionEvent.getRawY();
					// Recorded so that a row which is already open can be dragged back from
					// -xToMove instead of jumping.
					startX = ViewHelper.getTranslationX(frontView);
					isSwiping = false;
					// 不消费，点击事件照常
					return false;
				case MotionEvent.ACTION_MOVE:
					float deltaX = motionEvent.getRawX() - downX;
					float deltaY = motionEvent.getRawY() - downY;
					// A swipe starts only when the horizontal distance passes the slop and exceeds
					// the vertical one, so vertical scrolling still reaches the ListView.
					if (!isSwiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(deltaY)) {
						isSwiping = true;
						// 横向滑动时不让ListView拦截，并取消按下状态
						if (listView != null) {
							listView.requestDisallowInterceptTouchEvent(true);
						}
						// A copy of the current event is turned into CANCEL and handed to the
						// view's own onTouchEvent. The copy comes from obtain, so it is recycled
						// afterwards.
						MotionEvent cancel = MotionEvent.obtain(motionEvent);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						view.onTouchEvent(cancel);
						cancel.recycle();
					}
					if (isSwiping) {
						// The offset is the start plus the drag, kept in range by clamp, so a
						// start of -200 and a drag of +150 give -50.
						ViewHelper.setTranslationX(frontView, clamp(startX + deltaX));
						return true;
					}
					return false;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (isSwiping) {
						isSwiping = false;
						// 超过一半则展开，否则收回
						float x = ViewHelper.getTranslationX(frontView);
						// With xToMove 200 the midpoint is -100, so a release at -120 opens to
						// -200 and one at -80 closes to 0.
						generateRevealAnimate(x < -xToMove / 2f ? -xToMove : 0);
						if (listView != null) {
							listView.requestDisallowInterceptTouchEvent(false);
						}
						return true;
					}
					return false;
				default:
					return false;
				}
			}
		});
	}

	// Keeps the offset within [-xToMove, 0], so the row never moves right or past the button
	// width.
	private float clamp(float x) {
		if (x < -xToMove) {
			return -xToMove;
		}
		if (x > 0) {
			return 0;
		}
		return x;
	}

	/**
	 * nineoldandroids中的属性动画
	 */
	private void generateRevealAnimate(int moveTo) {
		ViewPropertyAnimator.animate(frontView).translationX(moveTo).setDuration(200);
	}
}
