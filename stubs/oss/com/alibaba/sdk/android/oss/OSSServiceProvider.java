// Working replacement of the Alibaba OSS SDK 1.x service provider for this app: one service whose buckets live at http://<bucket name>.<host id>/.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSServiceProvider {
	private static OSSService service;

	public static synchronized OSSService getService() {
		if (service == null) {
			service = new OSSService() {
				private String hostId;

				@Override
				public void setGlobalDefaultHostId(String hostId) {
					this.hostId = hostId;
				}

				@Override
				public OSSBucket getOssBucket(String bucketName) {
					return new OSSBucket(hostId == null ? bucketName : bucketName + "." + hostId);
				}

				@Override
				public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
					return new OSSFile(bucket, objectKey);
				}
			};
		}
		return service;
	}
}
