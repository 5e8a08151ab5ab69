package com.raldaro.helper.bean;

import java.util.List;

public class BackupContactUUIDBean {
	/**
	 * result	String	操作结果
	 * userId 	String	        服务器分配给本APP的用户ID
	 * uuId	String	   此联系人唯一标识
	 * name	String	   此联系人姓名
	 * tel	String	   此联系人电话
	 */
	
	public String result;
	public String userId;
	public List<SingleContactBean> backupList;
	
	/**
	 * This non-static inner class carries only uuId, name and tel, a smaller record than
	 * BackupContactBean.SingleContactBean despite the same name.
	 */
	public class SingleContactBean{
		public String uuId;
		public String name;
		public String tel;
	}
}
