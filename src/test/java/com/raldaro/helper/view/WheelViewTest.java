package com.raldaro.helper.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.dialog.NumberPickerUtil;
import com.raldaro.helper.listener.CommunicationDailogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Job 35: the note's repeat-days wheel (NumberPickerUtil) stops on a row and the confirm button
 * writes that row's value.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void stoppedRowReachesTheDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView repetitiondays = new TextView(activity);
		final String[] saved = { null };
		new NumberPickerUtil(activity, "00", repetitiondays, new CommunicationDailogListener() {
			@Override
			public void SaveClickListener(String type) {
				saved[0] = type;
			}
		}).showDialog();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(Looper.getMainLooper()).idle();

		WheelView wheel = (WheelView) dialog.getWindow().findViewById(R.id.wheelView_day);
		View firstRow = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0);
		int itemHeight = firstRow.getHeight();
		// the user lets the wheel stop a little past the 4th day ("03天")
		wheel.scrollTo(0, 3 * itemHeight + itemHeight / 4);
		wheel.startScrollerTask();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		dialog.getWindow().findViewById(R.id.btn_confirm).performClick();
		assertEquals("03天", repetitiondays.getText().toString());
		assertEquals("03", saved[0]);
	}
}
