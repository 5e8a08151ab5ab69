package com.raldaro.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldaro.backend.BackendServer;
import com.raldaro.backend.Store;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.AddTableListener;
import com.raldaro.helper.listener.BottomMessageListener;
import com.raldaro.helper.listener.CareListener;
import com.raldaro.helper.listener.CloudMergeListener;
import com.raldaro.helper.listener.CloudToLocalListener;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.listener.MineListener;
import com.raldaro.helper.listener.OrderLocalCancelListener;
import com.raldaro.helper.listener.OrderLocalRefreshListener;
import com.raldaro.helper.listener.OrderServerConfirmListener;
import com.raldaro.helper.listener.OrderServerDeleteListener;
import com.raldaro.helper.listener.PartyRefreshListener;
import com.raldaro.helper.listener.PerformanceRefreshListener;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.ActivityCollector;
import com.raldaro.helper.utils.Utils;
import com.raldaro.host.CallLogStandIn;
import com.raldaro.host.ContactsStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The device and the server as the app meets them: providers registered, backend started fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static BackendServer server;

	@Before
	public void startDevice() throws Exception {
		// Each test gets a newly started backend, so store changes never carry over between tests.
		if (server != null) {
			server.stop();
		}
		server = BackendServer.start();
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
		// No user is signed in unless the test calls logIn.
		Constant.setUser(null);
		// The listener lists and the activity list are static: screens of earlier tests leave them.
		for (Class<?> c : new Class<?>[] { AddTableListener.class, BottomMessageListener.class, CareListener.class,
				CloudMergeListener.class, CloudToLocalListener.class, ContactListener.class, MineListener.class,
				OrderLocalCancelListener.class, OrderLocalRefreshListener.class, OrderServerConfirmListener.class,
				OrderServerDeleteListener.class, PartyRefreshListener.class, PerformanceRefreshListener.class }) {
			((List<?>) c.getField("listeners").get(null)).clear();
		}
		// Each listener class above must have a public static List named listeners, or getField
		// throws and every test fails in setup.
		ActivityCollector.activities.clear();
		MyAppUtils.getInstance(MyApplication.getContext()).setPermisionType(1); // a start-up sync may have left 2
	}

	protected static Store store() {
		return BackendServer.store();
	}

	/** Signs in as the seed user with this phone, as a finished login leaves the user and preferences. */
	protected static UserBean logIn(String tel) {
		for (Store.User u : store().users) {
			if (u.tel.equals(tel)) {
				// The JSON round trip copies the seed user's fields into a UserBean by matching
				// names.
				UserBean user = new Gson().fromJson(new Gson().toJson(u), UserBean.class);
				Constant.setUser(user);
				// Preferences are written as a finished login leaves them, for screens that read
				// them rather than Constant.
				Utils.savePre(MyApplication.getContext(), "user", "uid", user.uid);
				Utils.savePre(MyApplication.getContext(), "user", "phoneNumber", tel);
				Utils.savePre(MyApplication.getContext(), "user", "password", u.pwd);
				return user;
			}
		}
		throw new IllegalArgumentException("no seed user " + tel);
	}

	/** Runs the main looper until the condition holds (requests finish on worker threads). */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after 30 seconds. Each pass first runs what worker threads posted to the main
		// looper, then checks.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The text the screen's TextView shows. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Fills a field of the screen as the user types it. */
	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Waits until the activity has started another one, and returns its intent. */
	protected static Intent next(Activity a) throws InterruptedException {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// peek leaves the intent queued and get then takes it, so the next call sees the following
		// start.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen the activity asked for, checking it is the expected one. */
	protected static <T extends Activity> T start(Activity from, Class<T> expected) {
		// Does not wait, so the start must already have happened.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** The device's part: bindService reaches the real AlarmReserveService, created here (Robolectric binds none). */
	protected static ServiceController<AlarmReserveService> bindAlarmService() {
		Intent i = new Intent(MyApplication.getContext(), AlarmReserveService.class);
		ServiceController<AlarmReserveService> s = Robolectric.buildService(AlarmReserveService.class, i).create();
		// Any bindService for this component now receives the binder from the created service's
		// onBind.
		shadowOf(MyApplication.getInstance()).setComponentNameAndServiceForBindService(i.getComponent(), s.get().onBind(i));
		return s;
	}

	/** Drags a pull-to-refresh layout down the way a finger does. */
	protected static void pullDown(View layout) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp. The finger goes down from y 10 to 640 in 21 moves of 30
		// pixels.
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 30) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
	}
}
