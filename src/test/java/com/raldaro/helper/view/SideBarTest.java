package com.raldaro.helper.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.adapter.SortAdapter;
import com.raldaro.helper.bean.SystemContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 18: touching a letter on the phone book's side bar shows the letter and brings that
 * letter's first contact to the top. Widget level: the phone book layout (fragment_phonebook),
 * SortAdapter and the same letter listener as PhoneFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {

	@Test
	public void letterJumpsToItsFirstContact() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.fragment_phonebook);
		final ListView sortListView = (ListView) activity.findViewById(R.id.country_lvcountry);
		SideBar sideBar = (SideBar) activity.findViewById(R.id.sidrbar);
		TextView dialog = (TextView) activity.findViewById(R.id.dialog);

		List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();
		String[] letters = { "A", "B", "Z" };
		for (String letter : letters) {
			for (int i = 0; i < 15; i++) {
				SystemContactBean bean = new SystemContactBean();
				bean.setDesplayName(letter + i);
				bean.setPhoneNum("1380000" + i);
				bean.setPinyin(letter);
				contactBeans.add(bean);
			}
		}
		final SortAdapter adapter = new SortAdapter(activity, contactBeans);
		sortListView.setAdapter(adapter);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		shadowOf(Looper.getMainLooper()).idle();

		// "Z" is the 26th of the 27 rows
		float y = sideBar.getHeight() * 25.5f / 27;
		long t = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Z", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals(30, sortListView.getFirstVisiblePosition());

		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}
}
