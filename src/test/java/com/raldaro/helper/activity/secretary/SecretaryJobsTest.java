package com.raldaro.helper.activity.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.bean.SecretaryBean;
import com.raldaro.helper.bean.SystemContactBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SecretaryJobsTest extends AppTestCase {

	// job 32
	@Test
	public void listGroupsDeletesAndAdds() throws Exception {
		logIn("13800000001");
		MyApplication.databaseHelper.saveOrUpdate(new SecretaryBean("1", "1001", day(0, 3), "买花", 0, "10:00", "0,0"));
		MyApplication.databaseHelper.saveContact(contact("王五", day(-30, 0), 1));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relative_secretary).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.userlistView);
		assertEquals("[今天, 王五, " + day(0, 0).substring(5).replace('-', '/') + ", 今天生日, 一周内, 买花, " + day(0, 3) + " 10:00]",
				texts(list).toString());

		rowButton(list, 3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MyApplication.databaseHelper.getDb().findAll(SecretaryBean.class).size());
		rowButton(list, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, MyApplication.databaseHelper.getDb().findAll(SystemContactBean.class).get(0).getDatetype());
		assertEquals("[]", texts(list).toString());

		main.findViewById(R.id.tv_add).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_birth).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AddBirthdayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("type", 0));
	}

	/** yyyy-MM-dd that many years and days from today. */
	private static String day(int years, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static SystemContactBean contact(String name, String birthday, int datetype) {
		SystemContactBean bean = new SystemContactBean();
		bean.setDesplayName(name);
		bean.setPhoneNum("13900000009");
		bean.setUserid(1001);
		bean.setSex(1);
		bean.setDatetype(datetype);
		bean.setTimebucket(birthday);
		return bean;
	}

	private static View rowButton(ExpandableListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.btn_delete);
	}

	/** The visible texts of the list, row by row. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && !(view instanceof android.widget.Button) && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
