package com.raldaro.helper.bean;

import java.util.List;

public class BackupImageBean {
		
	/**
	 * result	String		操作结果
	 * myId 	String			服务器分配给本APP的MyID
	 * backupList 单个图片信息列表
	 * 
	 * imagePath	String		图片的路径
	 * imageName	String		图片的名字
	 * appUserId	String		本app分配给图片的ID
	 * imageId	String		服务器上给图片分配的唯一标识
	 * isBackUp	String		图片是否已经备份
	 * cloudAddress	String		图片在服务器上备份的地址
	 * userid 	String			 	服务器分配给本APP的用户ID 
	 */
	
	public String result;
	public String myId;
	public List<SingleImageBean> backupList;
	
	/**
	 * SingleImageBean is a non-static inner class; isBackUp is kept as a String, not a boolean, so
	 * tests against it must compare text.
	 */
	public class SingleImageBean{
		public String imagePath;
		public String imageName;
		public String appUserId;
		public String imageId;
		public String isBackUp;
		public String cloudAddress;
		public String userid;
	}
}
