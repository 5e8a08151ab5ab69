/*
 * Stores one secretary alarm with a caller-chosen id, hour, minutes, enabled flag and owning user
 * uid. It is persisted through the xUtils table mapping declared by its annotations.
 */
package com.raldaro.helper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 秘书闹钟
 */
@Table(name = "AlarmBean")
public class AlarmBean {

	/**
	 * 由调用者随机生成，并用来通知闹钟服务，所以不能自增
	 */
	@Id
	@NoAutoIncrement
	public int id;
	public int hour;
	public int minutes;
	public boolean enabled;
	private String uid;//所属用户

	public void setId(int id) {
		this.id = id;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
