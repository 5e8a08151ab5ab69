package com.raldaro.helper.bean;

import java.util.List;

public class BackupContactBean {
	
	/**
	 * result	String	操作结果
	 * userId	String	服务器分配给本APP的用户ID
	 * backupList 单个联系人信息列表	
	 * 
	 * uuId	String	联系人唯一标识
	 * imageUrl	String	联系人头像URL地址
	 * name	String	联系人姓名
	 * sex	String	联系人性别
	 * tel	String	联系人电话
	 * birth	String	联系人生日
	 * birthtype	String	联系人生日类型
	 * company	String	联系人公司
	 * department	String	联系人部门
	 * mail	String	联系人邮箱
	 * address	String	联系人地址
	 * website	String	联系人网站
	 */
	public String result;
	public String userId;
	public List<SingleContactBean> backupList;
	
	/**
	 * SingleContactBean is a non-static inner class, so each instance holds a reference to an
	 * enclosing BackupContactBean; anything that builds it by reflection needs an outer instance.
	 */
	public class SingleContactBean{
		public String uuId;
		public String imageUrl;
		public String name;
		public String sex;
		public String tel;
		public String birth;
		public String birthtype;
		public String company;
		public String department;
		public String mail;
		public String address;	
		public String website;
	}
}
