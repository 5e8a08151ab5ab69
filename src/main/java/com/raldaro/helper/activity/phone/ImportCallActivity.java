/*
 * Shows the device's contacts in a list ordered by the first letter of each name's spelling, lets
 * the user narrow it by typing, and returns the tapped contact to the caller. onCreate injects the
 * annotated views and then calls initView. initView builds the list through filledData and wires
 * the letter sidebar and the search box; initListener then wires the back row and the select-all
 * box. Each keystroke runs filterData over contactBeans and hands the sorted matches to the
 * adapter.
 */
package com.raldaro.helper.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.InputSortAdapter;
import com.raldaro.helper.adapter.PinyinComparator;
import com.raldaro.helper.bean.PinyinBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.CharacterParser;
import com.raldaro.helper.view.ClearEditText;
import com.raldaro.helper.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImportCallActivity extends BaseActivity {

	@ViewInject(R.id.include_head)
	private View include_head;
	private TextView tv_title;
	private RelativeLayout layout_back;

	private CharacterParser characterParser;
	private MyApplication myApplication;
	private DatabaseHelper databaseHelper;
	/**
	 * Full sorted list from filledData; filterData always starts from it, so clearing the search
	 * box brings every contact back.
	 */
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();
	@ViewInject(R.id.filter_edit)
	private ClearEditText mClearEditText;

	/**
	 * Letter groups read by the select-all box and refreshData; each group holds its own contacts
	 * and a checked flag.
	 */
	private List<PinyinBean> pinyinBeans = new ArrayList<PinyinBean>();
	@ViewInject(R.id.tvDelete)
	private TextView tvDelete;
	private InputSortAdapter adapter;
	@ViewInject(R.id.dialog)
	private TextView dialog;
	private PinyinComparator pinyinComparator;
	@ViewInject(R.id.country_lvcountry)
	private ListView sortListView;
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	@ViewInject(R.id.select)
	private CheckBox select;
	@ViewInject(R.id.nothave)
	private TextView nothave;
	/**
	 * Checked contacts, rebuilt from scratch by each refreshData call.
	 */
	private List<SystemContactBean> selectContactBeans = new ArrayList<SystemContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = MyApplication.getInstance();
		databaseHelper = MyApplication.databaseHelper;
		setContentView(R.layout.fragment_phonebook);
		// Injection must come before initView, which uses include_head, nothave and the other
		// annotated fields.
		ViewUtils.inject(this);
		initView();
		initListener();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_title.setText("通讯录");
		layout_back = (RelativeLayout) include_head
				.findViewById(R.id.layout_back);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Maps the touched letter to the first row of its section; -1 means no contact has
				// that letter, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SystemContactBean bean = (SystemContactBean) adapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("bean", bean);
				// The caller gets the tapped contact under the "bean" extra with result code 4100,
				// and the activity closes at once, so one visit returns one contact.
				setResult(4100, intent);
				finish();
			}
		});

		contactBeans = filledData();
		// With no device contacts the nothave notice is shown, and the empty list still goes to
		// the adapter below.
		if (contactBeans == null || contactBeans.size() <= 0) {
			nothave.setVisibility(View.VISIBLE);
		}
		Collections.sort(contactBeans, pinyinComparator);
		adapter = new InputSortAdapter(mContext, contactBeans);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				// Runs on every character typed or deleted, so an emptied box falls back to the
				// full list.
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		

	}

	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		// After each group's checked flag is adjusted, refreshData rebuilds the selection and
		// syncs the box, and then the list is redrawn.
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (select.isChecked() == false) {
					for (PinyinBean bean : pinyinBeans) {
						if (bean.isChecked() == false) {
							bean.setChecked(!bean.isChecked());
						}
						bean.changeChecked();
					}
				} else {
					for (PinyinBean bean : pinyinBeans) {
						if (bean.isChecked()) {
							bean.setChecked(!bean.isChecked());
						}
						bean.changeChecked();
					}
				}
				refreshData();
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {
		selectContactBeans.clear();
		boolean isSel = true;
		// isSel stays true only while every group is checked, so the box ends up checked when all
		// groups are checked or when there are no groups.
		for (PinyinBean bean : pinyinBeans) {
			if (!bean.isChecked() && isSel) {
				isSel = false;
			}
			for (SystemContactBean contactBean : bean.getContactBeans()) {
				if (contactBean.isChecked()) {
					selectContactBeans.add(contactBean);
				}
			}
		}

		select.setChecked(isSel);
	}

	/**
	 * 填充数据
	 * 
	 * @return
	 */
	private List<SystemContactBean> filledData() {
		List<SystemContactBean> mSortList = new ArrayList<SystemContactBean>();
		// This replaces the list allocated above, and each contact then gets its section letter in
		// place.
		mSortList = myAppUtils.getAllContacts();
		// 对接受到的数据进行处理
		for (SystemContactBean contactBean : mSortList) {
			// 汉字转换成拼音
			String sortString = (characterParser
					.getSelling(contactBean.getDesplayName()) + "#").substring(0, 1)
					.toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// The letter comes from the first character of spelling plus "#", which keeps
				// substring safe on an empty spelling; a spelling starting "li" gives "L".
				contactBean.setPinyin(sortString.toUpperCase());
			} else {
				// Any non-letter start, such as a digit or the "#" from an empty spelling, is
				// grouped under "#".
				contactBean.setPinyin("#");
			}

		}
		return mSortList;

	}

	/**
	 * 过滤
	 * 
	 * @param filterStr
	 */

	private void filterData(String filterStr) {
		List<SystemContactBean> filterDateList = new ArrayList<SystemContactBean>();
		// An empty box reuses contactBeans itself rather than a copy, so the sort below reorders
		// the full list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = contactBeans;
		} else {
			filterDateList.clear();
			for (SystemContactBean contactBean : contactBeans) {
				if (null != contactBean.getDesplayName() && !("").equals(contactBean.getDesplayName())) {
					String name = contactBean.getDesplayName();
					// A name matches if it contains the text anywhere or its spelling starts with
					// it; both checks are case-sensitive, so "l" and "L" differ.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(contactBean);
					}
				}
				if (null != contactBean.getPhoneNum() && !("").equals(contactBean.getPhoneNum())
						&& !filterDateList.contains(contactBean)) {
					String phone = contactBean.getPhoneNum();
					// A phone such as "13812345678" matches "381" through indexOf even though it
					// does not start with it.
					if (phone.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(phone).startsWith(
									filterStr.toString())) {
						// The phone check is skipped after a name match, so a contact matching both
						// ways is listed once.
						filterDateList.add(contactBean);
					}
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// No matches gives the adapter an empty list rather than the full one.
		adapter.updateListView(filterDateList);
	}
}
