/*
 * Image helpers that show a remote image through Universal Image Loader, turn a gallery Uri into a
 * file path, decode a large file at reduced size, and write a bitmap as a JPEG of roughly 100KB or
 * less. The methods share no state and can be chained: a path from getRealPathFromURI goes into
 * compressImageFromFile, and its bitmap into compressBmpToFile.
 */
package com.raldaro.helper.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * 图片工具（与 xUtils 的 BitmapUtils 同名，不要在同一文件里一起导入）
 */
public class BitmapUtils {

	/**
	 * 显示网络图片；地址为空时不改变视图
	 */
	public static void setImageView(String url, ImageView view, ImageLoader loader) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// The image is cached in memory and on disk, so a repeated url is shown without
		// downloading it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		loader.displayImage(url, view, options);
	}

	/**
	 * 相册返回的Uri转成文件路径，未知时返回null
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path, so only content Uris need the MediaStore lookup
		// below.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Asks MediaStore for the DATA column; a missing cursor or an empty result leaves path
		// null.
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 按约800x480的大小采样读取图片
	 */
	public static Bitmap compressImageFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		// The sample doubles until both sides fit within 800 by 480. For a 4000x3000 photo,
		// samples 1, 2 and 4 still leave more than 800 on the long side, while 8 gives 500x375, so
		// sample ends at 8.
		int sample = 1;
		while (longSide / sample > 800 || shortSide / sample > 480) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 存为JPEG，质量逐步降低直到约100KB以下
	 */
	public static void compressBmpToFile(Bitmap bmp, String outPath) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Each pass recompresses the whole bitmap 10 lower, down to a floor of 10, and at that
		// floor the result can still be above 100KB. reset drops the previous attempt, so the
		// buffer only ever holds the latest one.
		while (baos.size() > 100 * 1024 && quality > 10) {
			baos.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			baos.writeTo(out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
