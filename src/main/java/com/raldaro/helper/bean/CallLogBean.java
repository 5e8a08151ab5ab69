/*
 * Serializable holder for one call-log entry. Every field is a String, including the time, the
 * duration in seconds and the numeric type code, so callers must parse them.
 */
package com.raldaro.helper.bean;

import java.io.Serializable;

/**
 * 通话记录
 */
public class CallLogBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;//联系人姓名，可能为空
	private String phonenum;//电话号码
	private String time;//yyyy-MM-dd HH:mm:ss
	private String duration;//通话秒数
	/**
	 * Compared as text, e.g. "3" for a missed call, not as an int.
	 */
	private String type;//1呼入 2呼出 3未接 4其他

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
