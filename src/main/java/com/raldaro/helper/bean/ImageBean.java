/*
 * Database row for one image: its local or uploaded path, the app user and contact it belongs to,
 * and whether it has been backed up to the cloud. The @Id int is not marked NoAutoIncrement, so
 * the xUtils database assigns it.
 */
package com.raldaro.helper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地图片及其云备份状态
 */
@Table(name = "ImageBean")
public class ImageBean {

	@Id
	public int id;
	public String appUserId;//应用用户uid
	public String cloudAddress;//云端地址
	/**
	 * A string flag compared with "1", not a boolean.
	 */
	public String isBackUp;//"1"已备份
	private String imageId;
	private String imageName;
	private String imagePath;//file://本地路径或上传后的网址
	private String userid;//所属联系人的userid

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
