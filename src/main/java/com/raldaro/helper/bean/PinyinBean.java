package com.raldaro.helper.bean;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 按首字母分组的联系人
 */
public class PinyinBean extends Observable implements Observer {

	private String pinyin;
	private boolean isChecked;
	private List<SystemContactBean> contactBeans;

	public PinyinBean(String pinyin, boolean isChecked, List<SystemContactBean> contactBeans) {
		this.pinyin = pinyin;
		this.isChecked = isChecked;
		this.contactBeans = contactBeans;
	}

	public String getPinyin() {
		return pinyin;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public List<SystemContactBean> getContactBeans() {
		return contactBeans;
	}

	/**
	 * 切换选中状态，并把新状态通知给组内所有联系人
	 */
	public void changeChecked() {
		this.isChecked = !isChecked;
		this.setChanged();
		this.notifyObservers(Boolean.valueOf(isChecked));
	}

	/**
	 * 组内联系人选中状态改变：取消则组取消，选中则全部选中时组才选中；不再通知
	 */
	@Override
	public void update(Observable observable, Object object) {
		if (!(object instanceof Boolean)) {
			return;
		}
		if (!((Boolean) object).booleanValue()) {
			isChecked = false;
			return;
		}
		for (SystemContactBean bean : contactBeans) {
			if (!bean.isChecked()) {
				return;
			}
		}
		isChecked = true;
	}
}
