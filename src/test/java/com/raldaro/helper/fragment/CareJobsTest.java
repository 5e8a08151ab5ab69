package com.raldaro.helper.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;

public class CareJobsTest extends AppTestCase {

	// job 40
	@Test
	public void careListsGroupCustomersAndRefresh() throws Exception {
		logIn("13800000001");
		store().orders.get(3).date = LocalDate.now().minusDays(40).toString();
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(index)).setup().get();
		main.findViewById(R.id.relative_care).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_content2);
		final ExpandableListView noset = list(pager, 0);
		waitFor(() -> noset.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("一个月以上未订台", noset.getExpandableListAdapter().getGroup(0));
		assertEquals("一周内未订台", noset.getExpandableListAdapter().getGroup(1));

		View layout = main.findViewById(R.id.refresh_view);
		pullDown(layout);
		final TextView state = (TextView) layout.findViewById(R.id.state_tv);
		waitFor(() -> state.getText().toString().equals("刷新成功"));

		main.findViewById(R.id.tv_alreadyset).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_alreadyset)).getCurrentTextColor()); // lit
		final ExpandableListView already = list(pager, 1);
		waitFor(() -> already.getExpandableListAdapter() != null && already.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("一般客户", already.getExpandableListAdapter().getGroup(0));
	}

	private static ExpandableListView list(ViewPager pager, int page) {
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return (ExpandableListView) f.getView().findViewById(R.id.userlistView);
	}
}
