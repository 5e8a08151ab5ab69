// Working replacement of the Alibaba OSS SDK 1.x service interface for this app: hands out buckets and files to upload.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public interface OSSService {
	void setGlobalDefaultHostId(String hostId);

	OSSBucket getOssBucket(String bucketName);

	OSSFile getOssFile(OSSBucket bucket, String objectKey);
}
