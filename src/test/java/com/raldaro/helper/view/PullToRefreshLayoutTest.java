package com.raldaro.helper.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.listener.MyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 9: pulling the order list down calls the screen's refresh listener; the screen's
 * refreshFinish(0) shows the result and the list goes back up. Widget level: the layout is the
 * order screen's own (fragment_order_local) and the listener does what OrderLocalFragment's does.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

	@Test
	public void pullDownRefreshesAndFinishes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.fragment_order_local);
		PullToRefreshLayout layout = (PullToRefreshLayout) activity.findViewById(R.id.refresh_view);
		final int[] refreshed = { 0 };
		layout.setOnRefreshListener(new MyListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				refreshed[0]++;
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pullToRefreshLayout.refreshFinish(0);
					}
				}.sendEmptyMessageDelayed(0, 200);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 30) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));

		TextView state = (TextView) layout.findViewById(R.id.state_tv);
		assertEquals(1, refreshed[0]);
		assertEquals("正在刷新...", state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("刷新成功", state.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0f, layout.pullDownY, 0f);
	}
}
