/*
 * Drives the customer-care screen end to end and then CareAdapter on its own. The first test signs
 * in and dates one stored order forty days back. It opens the care tab from MainActivity and waits
 * for the first pager page's expandable list to show two groups. It then pulls that list down to
 * refresh and switches to the second page. The second test gives the adapter two batches of
 * CareBean lists keyed by group title and checks how the groups merge and how a reused row is
 * rebound.
 */
package com.raldaro.helper.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.raldaro.helper.adapter.CareAdapter;
import com.raldaro.helper.bean.CareBean;
import com.raldaro.helper.bean.SystemContactBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CareJobsTest extends AppTestCase {

	// job 40
	@Test
	public void careListsGroupCustomersAndRefresh() throws Exception {
		logIn("13800000001");
		// Dating order 3 forty days back is what the assertions below rely on: the page is
		// expected to list the over-a-month group (一个月以上未订台) ahead of the within-a-week one.
		store().orders.get(3).date = LocalDate.now().minusDays(40).toString();
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next(index)).setup().get();
		main.findViewById(R.id.relative_care).performClick();
		// Idling the main looper runs the work the click posted before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_content2);
		final ExpandableListView noset = list(pager, 0);
		// The list fills in later than the click, so the test polls for both groups instead of
		// asserting at once.
		waitFor(() -> noset.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("一个月以上未订台", noset.getExpandableListAdapter().getGroup(0));
		assertEquals("一周内未订台", noset.getExpandableListAdapter().getGroup(1));

		View layout = main.findViewById(R.id.refresh_view);
		pullDown(layout);
		final TextView state = (TextView) layout.findViewById(R.id.state_tv);
		// Success is read from the refresh layout's own state text (刷新成功), not from the list.
		waitFor(() -> state.getText().toString().equals("刷新成功"));

		main.findViewById(R.id.tv_alreadyset).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		// White text marks the selected tab.
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_alreadyset)).getCurrentTextColor()); // lit
		final ExpandableListView already = list(pager, 1);
		// The null check is needed because the second page's list may have no adapter yet when it
		// is first read.
		waitFor(() -> already.getExpandableListAdapter() != null && already.getExpandableListAdapter().getGroupCount() > 0);
		assertEquals("一般客户", already.getExpandableListAdapter().getGroup(0));
	}

	// job 40: more data adds its new groups, and a recycled row of a customer without a phone dials
	// nobody
	@Test
	public void careAdapterAddsGroupsAndResetsRows() throws Exception {
		logIn("13800000001");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CareAdapter adapter = new CareAdapter(activity, new ArrayList<SystemContactBean>());
		adapter.setData(care("一周内未订台", "张三", "13900000001"), new ArrayList<String>(Arrays.asList("一周内未订台")));
		HashMap<String, List<CareBean>> more = care("一周内未订台", "李四", "");
		more.putAll(care("一个月以上未订台", "王五", "13900000003"));
		// The old group comes again together with a new one. The expected "2 2 王五" means the group
		// count stays at two, 李四 joins 张三 under the first group, and the new group sits at index
		// 1, as in the title list passed here.
		adapter.addData(more, Arrays.asList("一周内未订台", "一个月以上未订台"));
		assertEquals("2 2 王五", adapter.getGroupCount() + " " + adapter.getChildrenCount(0) + " " + ((CareBean) adapter.getChild(1, 0)).getMyname());

		View row = adapter.getChildView(0, 0, false, null, null);
		// Passing the 张三 row back as convertView for 李四 checks that a reused row drops the old
		// phone number.
		row = adapter.getChildView(0, 1, false, row, null);
		row.findViewById(R.id.btn_phone).performClick();
		// With an empty phone the click starts no activity and the contact text stays empty.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_contact)).getText().toString());
	}

	/**
	 * Builds a one-entry map from a group title to a mutable list holding a single CareBean with
	 * the given name and phone.
	 */
	private static HashMap<String, List<CareBean>> care(String group, String name, String phone) {
		CareBean bean = new CareBean(1, name, "", 1, 1, "2026-01-01");
		bean.setPhone(phone);
		HashMap<String, List<CareBean>> map = new HashMap<String, List<CareBean>>();
		map.put(group, new ArrayList<CareBean>(Arrays.asList(bean)));
		return map;
	}

	/**
	 * Takes the page's fragment from the pager's adapter and finds its list; the fragment's view
	 * must already exist, or getView() gives null.
	 */
	private static ExpandableListView list(ViewPager pager, int page) {
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
		return (ExpandableListView) f.getView().findViewById(R.id.userlistView);
	}
}
