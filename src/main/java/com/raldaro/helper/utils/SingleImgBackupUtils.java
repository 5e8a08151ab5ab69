/*
 * Uploads one local image to an OSS bucket on a background thread. When the upload succeeds, it
 * marks the image as backed up in the local database. The service and bucket are fetched on the
 * calling thread and kept in static fields that each call overwrites.
 */
package com.raldaro.helper.utils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.bean.ImageBean;
import com.raldaro.helper.constant.Constant;
import com.lidroid.xutils.DbUtils;

public class SingleImgBackupUtils {

	private static OSSService ossService;
	private static OSSBucket bucket;

	/**
	 * 上传单个图片到阿里云
	 */
	public static void backupSingleImg(final ImageBean imageBean){
		
		final DbUtils mDbUtils = MyApplication.databaseHelper.getDb();
		ossService = MyApplication.getOSSService();
		bucket = ossService.getOssBucket(MyApplication.bucketName);
		new Thread(new Runnable() {
			public void run() {
				try {
					String imagePath = imageBean.getImagePath();
					String temp[] = imagePath.split("/");
					// The object name is the user id followed by the last path segment: a path
					// ending in "/a.jpg" for uid "42" is stored as "yeUploads/42a.jpg".
					String imageName = Constant.getUser().uid+temp[temp.length-1];
					OSSFile bigfFile = ossService.getOssFile(bucket, "yeUploads/"+imageName);
					bigfFile.setUploadFilePath(imagePath, "application/octet-stream");
					try {
						// If the upload throws, the bean is neither changed nor saved.
						bigfFile.upload();
						imageBean.isBackUp = "1";//备份成功标记
						imageBean.cloudAddress = imageName;//阿里云名字
						imageBean.setImagePath(imageName);//更新路径
						mDbUtils.saveOrUpdate(imageBean);
					} catch (Exception e) {
					}
					
					
					Thread.sleep(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
}
