/*
 * Saves bitmaps as PNG files on external storage and empties the folder named by SDPATH.
 */
package com.raldaro.helper.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 选图时的临时文件夹（不是头像和名片的文件夹）
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/YJYHelper/formats/";

	/**
	 * 把图片存为 dir/name.png
	 */
	public static void saveBitmapSDCard(String name, String dir, Bitmap bmp) {
		if (bmp == null) {
			return;
		}
		// mkdirs also creates any missing parent folders.
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// name gets a .png suffix and any existing file with that name is overwritten.
			// Failures are logged rather than thrown.
			out = new FileOutputStream(new File(folder, name + ".png"));
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			AbLogUtils.e("FileUtils", e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 清空选图的临时文件夹
	 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		// listFiles gives null when the folder does not exist or cannot be read.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only plain files directly inside are deleted; subfolders and the folder itself
			// remain.
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
