/*
 * Reuses the add-birthday form to edit a contact passed in as the "bean" extra. On save it updates
 * either the phone's address book or the local table, then returns the edited bean as the result
 * and closes.
 */
package com.raldaro.helper.activity.secretary;

import android.content.Intent;

import com.raldaro.helper.bean.SystemContactBean;
import com.lidroid.xutils.exception.DbException;

/**
 * 修改联系人和生日：表单同添加界面，保存后以 52142 返回修改后的 "bean"
 */
public class EditBirthdayActivity extends AddBirthdayActivity {

	@Override
	public void initData() {
		type = 0;
		bean = (SystemContactBean) getIntent().getSerializableExtra("bean");
		bindAlarmService();
	}

	@Override
	public void initView() {
		super.initView();
		tv_title.setText("修改");
	}

	@Override
	void saveButtonClick() {
		if (!fillBean()) {
			return;
		}
		// A nonzero contactId marks a contact linked to the system address book. Zero means it
		// exists only in the app's own table.
		if (bean.getContactId() != 0) {
			// 手机通讯录里的联系人，一并更新
			if (myAppUtils.toUpdateContactForSystem(bean) != 1) {
				showToast("修改联系人失败，请检测是否开启了通讯录读写权限", 0);
				return;
			}
		} else {
			try {
				mDatabaseHelper.update(bean);
			} catch (DbException e) {
				showToast("修改失败", 0);
				return;
			}
		}
		// Reached only when the chosen update succeeded, because every failure branch returns
		// early and leaves the screen open.
		saveSuccess();
		Intent data = new Intent();
		data.putExtra("bean", bean);
		setResult(ContactDetailActivity.CONTACTDETAILACTIVITY, data);
		finish();
	}
}
