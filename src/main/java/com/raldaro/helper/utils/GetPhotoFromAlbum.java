/*
 * Runs the photo flow. ChooseWay starts the gallery or camera, GetPhoto receives each result and
 * may start the system crop, and a later GetPhoto with the crop code reports the final path. The
 * static cameraPath and cropPath link each launch to its result. ChooseWay with the camera code
 * must therefore come before the camera result, startCrop must come before the crop result, and
 * only one flow can run at a time.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.raldaro.helper.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 从相册或相机取头像，可裁剪。请求码：12321相册，12323相机，12322裁剪；回调的是普通文件路径（不带file://）
 */
public class GetPhotoFromAlbum {

	public static final int PHOTO_REQUEST_GALLERY = 12321;
	public static final int PHOTO_REQUEST_CUT = 12322;
	public static final int PHOTO_REQUEST_CAMERA = 12323;

	/** 相机拍照保存的文件 */
	private static String cameraPath;
	/** 裁剪结果保存的文件 */
	private static String cropPath;

	/**
	 * 打开相册(12321)或相机(12323)
	 */
	public static void ChooseWay(Activity activity, int requestCode) {
		if (requestCode == PHOTO_REQUEST_CAMERA) {
			// The timestamped name gives each shot a new file, which the camera writes through
			// EXTRA_OUTPUT.
			File file = new File(getDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
			cameraPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Any code other than the camera code opens the gallery and comes back under that same
			// code.
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 在onActivityResult(RESULT_OK)里调用；裁剪完成(12322)时同步回调callBack.Success(路径)
	 */
	public static void GetPhoto(Activity activity, int requestCode, Intent data, boolean crop, PhotoCallBack callBack) {
		try {
			switch (requestCode) {
			case PHOTO_REQUEST_GALLERY:
				// A missing data or Uri is reported through Failed, and nothing else happens.
				Uri uri = data == null ? null : data.getData();
				if (uri == null) {
					callBack.Failed("未选择图片");
					return;
				}
				if (crop) {
					startCrop(activity, uri, callBack);
				} else {
					String path = getPath(activity, uri);
					if (TextUtils.isEmpty(path)) {
						callBack.Failed("找不到图片");
					} else {
						callBack.Success(path);
					}
				}
				break;
			case PHOTO_REQUEST_CAMERA:
				// Checks the file prepared by ChooseWay; a missing file, or no earlier ChooseWay
				// call, counts as failure.
				if (cameraPath == null || !new File(cameraPath).exists()) {
					callBack.Failed("拍照失败");
					return;
				}
				if (crop) {
					startCrop(activity, Uri.fromFile(new File(cameraPath)), callBack);
				} else {
					callBack.Success(cameraPath);
				}
				break;
			case PHOTO_REQUEST_CUT:
				File out = cropPath == null ? null : new File(cropPath);
				// A non-empty file at cropPath means the crop app wrote its output there.
				if (out != null && out.exists() && out.length() > 0) {
					callBack.Success(out.getAbsolutePath());
					return;
				}
				// 有的裁剪程序只在"data"里返回小图
				Object bitmap = data == null ? null : data.getParcelableExtra("data");
				if (bitmap instanceof Bitmap) {
					// Writes the returned bitmap to the planned crop file, or to a new timestamped
					// PNG if no crop was started.
					if (out == null) {
						out = new File(getDir(activity), "crop_" + System.currentTimeMillis() + ".png");
					}
					FileOutputStream fos = new FileOutputStream(out);
					((Bitmap) bitmap).compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
					callBack.Success(out.getAbsolutePath());
				} else {
					callBack.Failed("裁剪失败");
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any exception along the way, such as one from writing the crop file, ends in a
			// single Failed call.
			e.printStackTrace();
			callBack.Failed("获取图片失败");
		}
	}

	/** 调用系统裁剪，正方形，结果写到cropPath */
	private static void startCrop(Activity activity, Uri uri, PhotoCallBack callBack) {
		// cropPath is set before the launch so that the later crop result can find the file.
		File file = new File(getDir(activity), "crop_" + System.currentTimeMillis() + ".jpg");
		cropPath = file.getAbsolutePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Lets the crop app read content Uris that come from the gallery.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data false, the 300x300 square is written to the EXTRA_OUTPUT file rather
		// than returned in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		try {
			// startActivityForResult throws ActivityNotFoundException when no app handles the crop
			// action, and that is turned into a Failed call.
			activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
		} catch (Exception e) {
			callBack.Failed("无法裁剪图片");
		}
	}

	/** content://或file://转成文件路径 */
	private static String getPath(Activity activity, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// The projection has only the DATA column, so index 0 is the path.
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when there is no row or the query throws.
		return null;
	}

	/** 图片目录：Constant.PATH_PIC，未初始化时用应用目录 */
	private static File getDir(Activity activity) {
		// Falls back to a folder under the app's files dir when Constant.PATH_PIC is null or
		// empty.
		File dir = TextUtils.isEmpty(Constant.PATH_PIC) ? new File(activity.getFilesDir(), "YJYHelper/pic")
				: new File(Constant.PATH_PIC);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
