/*
 * Runs the mine-tab jobs in Robolectric: profile and photos, editing, binding a workplace by QR
 * code, unbinding, going offline and online, feedback, version check and the performance search
 * screen. Each test logs in, opens a screen, and follows each screen it starts through start() or
 * next(). Checks cover view text, toasts, the backend Store's user records and Constant.getUser().
 * tab(), popup() and pickAndCrop() reach the mine page, the state popup and the photo picking
 * flow.
 */
package com.raldaro.helper.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.raldaro.backend.Store;
import com.raldaro.helper.AppTestCase;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.IndexActivity;
import com.raldaro.helper.activity.MainActivity;
import com.raldaro.helper.adapter.PerfermanceSerchListViewAdapter;
import com.raldaro.helper.bean.MyOrderBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.MineListener;
import com.raldaro.helper.view.GifView;
import com.raldaro.helper.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

public class MineJobsTest extends AppTestCase {

	// job 41
	@Test
	public void profileAndPhotos() throws Exception {
		// Two photos go onto user 1001 in the Store before any screen opens.
		store().user("1001").photoimg.add(new Store.Photo("1", "http://img.example/image/head_1002.png"));
		store().user("1001").photoimg.add(new Store.Photo("2", "http://img.example/image/head_1001.png"));
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The mine page is the last view added to id_content after its tab is clicked.
		View mine = tab(main, R.id.relative_mine);
		assertEquals("小王", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("星光酒吧", ((TextView) mine.findViewById(R.id.tv_workplace)).getText().toString());
		mine.findViewById(R.id.img_head).performClick();
		// The head image opens the browser with a single picture, so the title reads 1/1.
		assertEquals("1/1", text(start(main, BrowsePicActivity.class), R.id.tv_title));

		mine.findViewById(R.id.relative_information).performClick();
		Activity check = start(main, InfomationCheckActivity.class);
		assertEquals("个人资料", text(check, R.id.tv_title));
		assertEquals("小王", text(check, R.id.et_name));
		((GridView) check.findViewById(R.id.grid_pic)).getChildAt(1).findViewById(R.id.img_pic).performClick();
		assertEquals("2/2", text(start(check, BrowsePicActivity.class), R.id.tv_title));
		// back from 修改 without saving, the photos still open; a recycled add tile shows its photo
		check.findViewById(R.id.tv_modify).performClick();
		// The edit screen is answered with RESULT_CANCELED and no data; the grid must still open
		// photos afterwards.
		shadowOf(check).receiveResult(shadowOf(check).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		GridView grid = (GridView) check.findViewById(R.id.grid_pic);
		grid.getChildAt(0).findViewById(R.id.img_pic).performClick();
		assertEquals("1/2", text(start(check, BrowsePicActivity.class), R.id.tv_title));
		// getView(2) builds the view for position 2, which follows both photos, and passes it as
		// the recycled view for position 0. That photo's image must be visible again.
		View reused = grid.getAdapter().getView(0, grid.getAdapter().getView(2, null, grid), grid);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.img_pic).getVisibility());
	}

	// job 42
	@Test
	public void modifyInfoAvatarAndAlbum() throws Exception {
		logIn("13800000001");
		Activity check = Robolectric.buildActivity(InfomationCheckActivity.class).setup().get();
		check.findViewById(R.id.tv_modify).performClick();
		final Activity info = start(check, InfomaitonActivity.class);
		EditText name = (EditText) info.findViewById(R.id.et_name);
		// An empty nickname is refused by save with a toast.
		name.setText("");
		info.findViewById(R.id.tv_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.img_head).performClick();
		pickAndCrop(info);
		// The upload ends once both the server's user image and the local user image end with
		// .jpg, and the two must match.
		waitFor(() -> store().user("1001").image.endsWith(".jpg") && Constant.getUser().image.endsWith(".jpg"));
		assertEquals(store().user("1001").image, Constant.getUser().image);

		final GridView grid = (GridView) info.findViewById(R.id.grid_pic);
		// Tile 0 is tapped to add a photo; after one upload the Store holds one photo and the grid
		// two tiles.
		grid.getChildAt(0).findViewById(R.id.img_pic).performClick();
		pickAndCrop(info);
		waitFor(() -> store().user("1001").photoimg.size() == 1 && grid.getChildCount() == 2);
		assertTrue(store().user("1001").photoimg.get(0).img.contains("yeUploads/1001IMG"));
		// Removing tile 0 asks first; the positive button deletes it from the Store.
		grid.getChildAt(0).findViewById(R.id.img_remove).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> store().user("1001").photoimg.isEmpty());

		name.setText("王小二");
		info.findViewById(R.id.tv_save).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王小二", store().user("1001").myname);
		// A successful save closes the screen with result code 200.
		assertEquals(200, shadowOf(info).getResultCode());
	}

	// job 43
	@Test
	public void bindWorkplaceByQrCode() throws Exception {
		// User 1003, who starts out with no workplace, lands on the scan screen.
		logIn("13800000003");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.relative_mine).findViewById(R.id.relative_workplace).performClick();
		Activity workplace = start(main, WorkplaceActivity.class);
		assertEquals("扫一扫", text(workplace, R.id.tv_title));
		workplace.findViewById(R.id.btn_saoma).performClick();
		Intent scan = shadowOf(workplace).getNextStartedActivityForResult().intent;
		shadowOf(workplace).getNextStartedActivity(); // the same start, kept in both lists
		// The scanner is built from the captured scan intent so its result can be passed back to
		// the workplace screen.
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Calling every registered surfaceCreated callback makes the scanner act as if its preview
		// surface had appeared.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// The scanner keeps its camera in a private field named camera; reflection reads it to
		// learn the preview size and to feed it a frame.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The QR matrix is as large as the preview. The UTF-8 hint lets the Chinese text encode.
		BitMatrix qr = new QRCodeWriter().encode("星光酒吧", BarcodeFormat.QR_CODE, size.width, size.height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// The buffer uses the NV21 layout: a luma plane of width times height bytes, then half
		// that again for chroma. A 640 by 480 preview gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			// Only the luma plane is filled: dark modules become 0 and light ones 255. Index i
			// maps to x = i % width and y = i / width.
			frame[i] = qr.get(i % size.width, i / size.width) ? 0 : (byte) 255;
		}
		shadowOf(camera).invokePreviewCallback(frame);
		waitFor(() -> capture.isFinishing());
		// The scanner's result code and data go back to the workplace screen as the answer to the
		// scan intent.
		shadowOf(workplace).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		Activity confirm = start(workplace, WorkplaceActivity2.class);
		assertEquals("星光酒吧", text(confirm, R.id.tv_name));
		confirm.findViewById(R.id.btn_confirm).performClick();
		final Activity upload = start(confirm, WorkplaceActivity3.class);
		assertEquals("小张", text(upload, R.id.tv_name));
		upload.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null);
		Activity check = start(upload, WorkCheckActivity.class);
		assertEquals("工作单位申请认证", text(check, R.id.tv_title));
		assertTrue(check.findViewById(R.id.gif_shalou) instanceof GifView);
		// Reaching the check screen closes all three earlier workplace screens.
		assertTrue(workplace.isFinishing() && confirm.isFinishing() && upload.isFinishing());
		// The request sets exam to "1" both locally and in the Store.
		assertEquals("1", Constant.getUser().exam);
		assertEquals("1", store().user("1003").exam);

		// A WorkplaceActivity3 opened with an unknown bar name fails to join.
		final Activity other = Robolectric.buildActivity(WorkplaceActivity3.class,
				new Intent().putExtra("name", "无名酒吧")).setup().get();
		other.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "加入失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	// job 44
	@Test
	public void manageAndUnbindWorkplace() throws Exception {
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = tab(main, R.id.relative_mine);
		mine.findViewById(R.id.relative_workplace).performClick();
		final Activity manager = start(main, WorkManagerActivity.class);
		assertEquals("星光酒吧", text(manager, R.id.tv_name));
		// User 1001 is bound, so the manager screen shows the bar and job.
		assertEquals("订台管家", text(manager, R.id.tv_level));
		manager.findViewById(R.id.btn_remove).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否要解除绑定?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> manager.isFinishing());
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		// Unbinding sets the Store user's level to "0" and clears the workplace line on the mine
		// page.
		assertEquals("0", store().user("1001").level);
		assertEquals("", ((TextView) mine.findViewById(R.id.tv_workplace)).getText().toString());
	}

	// job 45
	@Test
	public void goOfflineAndOnline() throws Exception {
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = tab(main, R.id.relative_mine);
		TextView state = (TextView) mine.findViewById(R.id.tv_state);
		mine.findViewById(R.id.ll_state).performClick();
		popup().findViewById(R.id.btn_up).performClick();
		// Choosing "up" while already online does nothing, so no toast has been shown.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.ll_state).performClick();
		popup().findViewById(R.id.btn_down).performClick();
		waitFor(() -> "下线成功".equals(ShadowToast.getTextOfLatestToast()));
		// Going offline updates the label and sets statu to "0" in the Store; going online sets
		// "1".
		assertEquals("离线", state.getText().toString());
		assertEquals("0", store().user("1001").statu);
		mine.findViewById(R.id.ll_state).performClick();
		popup().findViewById(R.id.btn_up).performClick();
		waitFor(() -> "上线成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("在线", state.getText().toString());
		assertEquals("1", store().user("1001").statu);
	}

	// job 45: the state row shows once the user gains a job
	@Test
	public void stateRowShownWhenJobGiven() throws Exception {
		// logIn returns the signed-in user; an empty jobname hides the state row.
		logIn("13800000001").jobname = "";
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View mine = tab(main, R.id.relative_mine);
		assertEquals(View.GONE, mine.findViewById(R.id.ll_state).getVisibility());
		Constant.getUser().jobname = "订台管家";
		// notifyAllMine redraws the mine page, so the row appears without reopening the screen.
		MineListener.notifyAllMine();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_state).getVisibility());
	}

	private static View popup() {
		// The state menu is a PopupWindow; its content view holds the up and down buttons.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	// job 46
	@Test
	public void feedback() throws Exception {
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab(main, R.id.relative_mine).findViewById(R.id.relative_feedback).performClick();
		final Activity feedback = start(main, FeedbackActivity.class);
		assertEquals("意见反馈", text(feedback, R.id.tv_title));
		String[] refused = { "请输入问题", "请输入建议", "请输入联系方式" };
		int[] fields = { R.id.et_question, R.id.et_advise, R.id.et_contactWay };
		// Each submit is refused for the first empty field in order: question, advice, contact.
		// That field is then filled with 内容 and the index.
		for (int i = 0; i < 3; i++) {
			feedback.findViewById(R.id.btn_submit).performClick();
			assertEquals(refused[i], ShadowToast.getTextOfLatestToast());
			type(feedback, fields[i], "内容" + i);
		}
		feedback.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		// The advice field got 内容1 at i = 1, and it is stored as the feedback's opinion.
		assertEquals("内容1", store().feedback.get(0).get("opinion"));
	}

	// job 47
	@Test
	public void aboutVersionCheckAndUpdate() throws Exception {
		logIn("13800000001");
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Start-up checks the version in the background; the wait ends once a new version number
		// is known and the index screen has started the next screen.
		waitFor(() -> MyApplication.getAppUtils().newVersionNum != null && shadowOf(index).peekNextStartedActivity() != null);
		MainActivity main = start(index, MainActivity.class);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到有新版本1.1，是否要更新?", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting the offer starts the update screen.
		assertEquals(MyVersionUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		tab(main, R.id.relative_mine).findViewById(R.id.relative_about).performClick();
		final Activity about = start(main, AboutActivity.class);
		assertEquals("V 1.0", text(about, R.id.tv_version));
		// With the Store's release equal to the installed 1.0, the check only reports that it is
		// up to date.
		store().release.version = "1.0";
		about.findViewById(R.id.relative_version).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		store().release.version = "1.1";
		about.findViewById(R.id.relative_version).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		final Activity update = start(about, MyVersionUpdateActivity.class);
		// 4096 bytes divided by 1024 is shown as 4.0K.
		assertEquals("版本号:1.1   大小:4.0K", text(update, R.id.tv_data));
		// External storage must read as mounted before install, since the package file is written
		// there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		update.findViewById(R.id.btn_install).performClick();
		Intent install = next(update);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, 4096 bytes long.
		assertEquals(4096, new File(install.getData().getPath()).length());
	}

	// job 16: the performance search screen recreated, and a reused row of its list
	@Test
	public void performanceSearchRecreatedAndRowReused() throws Exception {
		logIn("13800000001");
		ActivityController<PerformanceSerchActivity> c = Robolectric.buildActivity(PerformanceSerchActivity.class,
				new Intent().putExtra("start", LocalDate.now().minusDays(7).toString()).putExtra("end", LocalDate.now().toString())).setup();
		// recreate() rebuilds the screen from saved state after setup().
		final PerformanceSerchActivity s = c.recreate().get();
		// After recreation fl_content holds three fragment views, so the fragments are not added
		// twice.
		assertEquals(3, ((ViewGroup) s.findViewById(R.id.fl_content)).getChildCount());
		s.findViewById(R.id.tv_server).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.getSupportFragmentManager().findFragmentByTag("allFragment").isVisible());

		MyOrderBean had = new MyOrderBean(), none = new MyOrderBean();
		had.did = "10001";
		had.myname = "王先生";
		had.type = "1";
		none.did = "";
		PerfermanceSerchListViewAdapter list = new PerfermanceSerchListViewAdapter(s, Arrays.asList(had, none));
		// Row 0's view is reused for row 1, whose did is empty.
		View row = list.getView(1, list.getView(0, null, null), null);
		// The reused row must drop row 0's name and its click listener.
		assertEquals("", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertFalse(row.hasOnClickListeners());
	}

	/** Chooses 从手机中选择 in the open dialog, picks a photo in the gallery and lets the cropper write it. */
	private static void pickAndCrop(Activity a) throws Exception {
		// Item 1 of the dialog is the gallery choice; the pick intent is captured from the
		// started-for-result list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		File photo = new File(a.getCacheDir(), "photo.png");
		// A few bytes are enough, since the file is only handed back by URI.
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The cropper's output file comes from EXTRA_OUTPUT; writing bytes there stands in for the
		// crop before RESULT_OK is returned.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF });
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/** Opens a tab of the main screen; its page is the last one added to id_content. */
	private static View tab(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Idling lets the fragment switch finish so the new page is attached.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) main.findViewById(R.id.id_content);
		return content.getChildAt(content.getChildCount() - 1);
	}
}
