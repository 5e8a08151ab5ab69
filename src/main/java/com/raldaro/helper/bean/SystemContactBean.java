/*
 * Contact record used across the address book, birthday and grouping screens. It is persisted to
 * the SystemContactBean table through xUtils annotations and passed between screens as a
 * Serializable extra. Its checked flag is observable: changeChecked notifies observers, normally
 * the groups, with the new Boolean. update takes a group's Boolean and sets the flag silently, so
 * group and contact changes never bounce back and forth.
 */
package com.raldaro.helper.bean;

import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * 应用通讯录联系人（含生日）
 */
@Table(name = "SystemContactBean")
public class SystemContactBean extends Observable implements Observer, Serializable {

	/**
	 * Observable is not Serializable, so a copy received through an Intent extra arrives with no
	 * observers. Only this class's own fields are serialized.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	private int id;//自增主键
	/**
	 * Zero means the contact exists only in the app's table. Saving code branches on this to
	 * decide whether to update the system address book.
	 */
	private long contactId;//系统联系人ID
	private String desplayName;//联系人全名
	private String phoneNum;//联系人电话，多个用逗号分隔
	private String picPhoto;//头像
	/**
	 * The sorted list adapters read charAt(0) of this value, so it must be non-empty for any
	 * contact shown there.
	 */
	private String pinyin;//首字母
	private int sex;//0默认 1男 2女
	private int userid;//与哪位用户同步
	private String uuid;//云端备份ID
	private int datetype;//生日类型 0无 1阳历 2农历
	private String timebucket;//生日
	/**
	 * Stored as set by callers; nothing here recomputes it from timebucket.
	 */
	private int distancedays;//距离生日天数
	private boolean isChecked;
	private String mail;
	private String address;
	private String company;
	private String department;//职位
	private String website;
	private String cardUrl1;//名片正面
	private String cardUrl2;//名片反面
	private int type;

	/**
	 * Returns the same primary key as getId.
	 */
	public int getDBId() {
		return id;
	}

	public int getId() {
		return id;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getDesplayName() {
		return desplayName;
	}

	public void setDesplayName(String desplayName) {
		this.desplayName = desplayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPicPhoto() {
		return picPhoto;
	}

	public void setPicPhoto(String picPhoto) {
		this.picPhoto = picPhoto;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDatetype() {
		return datetype;
	}

	public void setDatetype(int datetype) {
		this.datetype = datetype;
	}

	public String getTimebucket() {
		return timebucket;
	}

	public void setTimebucket(String timebucket) {
		this.timebucket = timebucket;
	}

	public int getDistancedays() {
		return distancedays;
	}

	public void setDistancedays(int distancedays) {
		this.distancedays = distancedays;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getCardUrl1() {
		return cardUrl1;
	}

	public void setCardUrl1(String cardUrl1) {
		this.cardUrl1 = cardUrl1;
	}

	public String getCardUrl2() {
		return cardUrl2;
	}

	public void setCardUrl2(String cardUrl2) {
		this.cardUrl2 = cardUrl2;
	}

	/**
	 * 切换选中状态并通知观察者（分组）
	 */
	public void changeChecked() {
		// setChanged must precede notifyObservers, or no observer is called.
		this.isChecked = !isChecked;
		this.setChanged();
		this.notifyObservers(Boolean.valueOf(isChecked));
	}

	/**
	 * 分组选中状态改变时同步，不再通知，避免来回通知
	 */
	@Override
	public void update(Observable observable, Object object) {
		// Non-Boolean arguments are ignored, and no notification is sent onward.
		if (object instanceof Boolean) {
			this.isChecked = ((Boolean) object).booleanValue();
		}
	}

	/**
	 * Logs each field at info level through AbLogUtils, one line per field, except isChecked and
	 * type.
	 */
	public void print() {
		AbLogUtils.i("SystemContactBean", "id " + id);
		AbLogUtils.i("SystemContactBean", "contactId " + contactId);
		AbLogUtils.i("SystemContactBean", "desplayName " + desplayName);
		AbLogUtils.i("SystemContactBean", "phoneNum " + phoneNum);
		AbLogUtils.i("SystemContactBean", "picPhoto " + picPhoto);
		AbLogUtils.i("SystemContactBean", "pinyin " + pinyin);
		AbLogUtils.i("SystemContactBean", "sex " + sex);
		AbLogUtils.i("SystemContactBean", "userid " + userid);
		AbLogUtils.i("SystemContactBean", "uuid " + uuid);
		AbLogUtils.i("SystemContactBean", "datetype " + datetype);
		AbLogUtils.i("SystemContactBean", "timebucket " + timebucket);
		AbLogUtils.i("SystemContactBean", "distancedays " + distancedays);
		AbLogUtils.i("SystemContactBean", "mail " + mail);
		AbLogUtils.i("SystemContactBean", "address " + address);
		AbLogUtils.i("SystemContactBean", "company " + company);
		AbLogUtils.i("SystemContactBean", "department " + department);
		AbLogUtils.i("SystemContactBean", "website " + website);
		AbLogUtils.i("SystemContactBean", "cardUrl1 " + cardUrl1);
		AbLogUtils.i("SystemContactBean", "cardUrl2 " + cardUrl2);
	}
}
