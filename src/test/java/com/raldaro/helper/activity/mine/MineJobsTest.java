package com.raldaro.helper.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.raldaro.backend.Store;
import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineJobsTest extends AppTestCase {

	// job 41
	@Test
	public void profileAndPhotos() throws Exception {
		store().user("1001").photoimg.add(new Store.Photo("1", "http://img.example/image/head_1002.png"));
		store().user("1001").photoimg.add(new Store.Photo("2", "http://img.example/image/head_1001.png"));
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = tab(main, R.id.relative_mine);
		assertEquals("小王", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("星光酒吧", ((TextView) mine.findViewById(R.id.tv_workplace)).getText().toString());
		mine.findViewById(R.id.img_head).performClick();
		assertEquals("1/1", text(start(main, BrowsePicActivity.class), R.id.tv_title));

		mine.findViewById(R.id.relative_information).performClick();
		Activity check = start(main, InfomationCheckActivity.class);
		assertEquals("个人资料", text(check, R.id.tv_title));
		assertEquals("小王", text(check, R.id.et_name));
		((GridView) check.findViewById(R.id.grid_pic)).getChildAt(1).findViewById(R.id.img_pic).performClick();
		assertEquals("2/2", text(start(check, BrowsePicActivity.class), R.id.tv_title));
	}

	/** Opens a tab of the main screen; its page is the last one added to id_content. */
	private static View tab(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.id_content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	/** Starts the screen the activity asked for, checking it is the expected one. */
	private static <T extends Activity> T start(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
