/*
 * Robolectric checks of two touch helpers driven by raw MotionEvents. The first inflates a
 * secretary row and gives FrontViewToMove its front layout, with the delete button's measured
 * width as the distance. It sends a tap and a leftward drag and reads the click count and the
 * front's translationX. The second puts FrontViewToMove2 on a plain view, with 180 passed, and
 * drags it up twice to see translationY carry over.
 */
package com.raldaro.helper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.raldaro.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 32: swiping a secretary row left reveals its delete button, and a plain tap still opens the
 * row. The row (item_secretary_child) is set up as SecretaryAdapter.getChildView does.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontViewToMoveTest {

	@Test
	public void swipeRevealsDelete() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandableListView listView = new ExpandableListView(activity);
		View row = LayoutInflater.from(activity).inflate(R.layout.item_secretary_child, null);
		FrameLayout holder = new FrameLayout(activity);
		holder.addView(row);
		activity.setContentView(holder);
		Button btn_delete = (Button) row.findViewById(R.id.btn_delete);
		View userRlayout = row.findViewById(R.id.userRlayout);

		// The button is not laid out yet, so its width comes from a measure pass; w goes to the
		// helper and is the translation expected after the swipe.
		ViewUtil.measureView(btn_delete);
		int w = btn_delete.getMeasuredWidth();
		new FrontViewToMove(userRlayout, listView, w, activity);
		// A one-element array lets the anonymous listener count clicks.
		final int[] opened = { 0 };
		userRlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				opened[0]++;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		userRlayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Down and up at the same point 50 ms apart is a tap: it must reach the click listener
		// once and leave the row in place.
		userRlayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, opened[0]);
		assertEquals(0f, userRlayout.getTranslationX(), 0f);

		t = SystemClock.uptimeMillis();
		userRlayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		// Moves in 20-pixel steps from 280 down to 20 past the button width; with w = 120 that is
		// 280, 260, …, 160, so the finger goes further than w.
		for (int x = 280; x >= 300 - w - 20; x -= 20) {
			userRlayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 12, 0));
		}
		userRlayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300 - w - 20, 12, 0));
		// Idles 500 ms so any settling motion ends before translationX is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		assertTrue(w > 0);
		// The row rests at -w, not at the -(w + 20) the finger reached, and the drag adds no
		// click.
		assertEquals(-w, userRlayout.getTranslationX(), 0.5f);
		assertEquals(1, opened[0]);
	}

	/** A view dragged up with FrontViewToMove2 goes on from where it rests when dragged again. */
	@Test
	public void secondDragGoesOnFromRest() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View front = new View(activity);
		activity.setContentView(front);
		new FrontViewToMove2(front, 180);
		long t = SystemClock.uptimeMillis();
		front.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		front.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		front.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
		// Dragging from y 500 to 400 is 100 pixels up, so the view rests at -100.
		assertEquals(-100f, front.getTranslationY(), 0.5f);

		front.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, 10, 500, 0));
		front.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 490, 0));
		// The second press is again at 500; moving 10 up adds to the resting -100, giving -110, so
		// the offset is kept between drags.
		assertEquals(-110f, front.getTranslationY(), 0.5f);
		front.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		// Moving to 600 is 100 below the press, so -100 + 100 = 0.
		assertEquals(0f, front.getTranslationY(), 0.5f);
	}
}
