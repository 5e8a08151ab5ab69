/*
 * Lets the user pick stored contacts in a sectioned list and delete them in one go. `onCreate`
 * runs `initView` and then `initListener`. `initView` loads every contact whose datetype is not 0
 * through `filledData`, which tags each one with an uppercase first letter or "#". It then sorts
 * them and has `initPinyin` group them into `pinyinBeans`, which `DelSortAdapter` displays. The
 * search box re-runs the same grouping on a filtered list. `refreshData` rebuilds
 * `selectContactBeans` from the checked contacts, and the delete dialog consumes that list before
 * reloading through `initData`.
 */
package com.raldaro.helper.activity.phone;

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
import com.raldaro.helper.adapter.DelSortAdapter;
import com.raldaro.helper.adapter.PinyinComparator;
import com.raldaro.helper.bean.PinyinBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.dialog.ButtonDialog;
import com.raldaro.helper.listener.ButtonDailogListener;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.listener.OrderLocalRefreshListener;
import com.raldaro.helper.utils.CharacterParser;
import com.raldaro.helper.view.ClearEditText;
import com.raldaro.helper.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName: DeleteCallActivity
 * @Description: 批量删除联系人页面
 */
public class DeleteCallActivity extends BaseActivity {
	private TextView tv_title, tv_left;
	/**
	 * 显示分组段落字母和数据
	 */
	@ViewInject(R.id.country_lvcountry)
	private ListView sortListView;
	/**
	 * 列表上右侧等比分布
	 */
	@ViewInject(R.id.sidrbar)
	private SideBar sideBar;
	/**
	 * 分组的段落显示所选的字母
	 */
	@ViewInject(R.id.dialog)
	private TextView dialog;
	/**
	 * 自定义搜索按钮
	 */
	@ViewInject(R.id.filter_edit)
	private ClearEditText mClearEditText;
	@ViewInject(R.id.delrl)
	private RelativeLayout delrl;
	/**
	 * Android中的简体中文到汉语拼音的转换
	 */
	private CharacterParser characterParser;
	/**
	 * Full set loaded from the database; `filterData` always filters from this list, so it must be
	 * reloaded after a delete.
	 */
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>(); // 系统通话录信息列表
	private List<PinyinBean> pinyinBeans = new ArrayList<PinyinBean>();
	private MyApplication myApplication;
	private DatabaseHelper databaseHelper;

	/**
	 * Rebuilt from scratch by each `refreshData` call; the delete action works only on what it
	 * held at the last refresh.
	 */
	private List<SystemContactBean> selectContactBeans = new ArrayList<SystemContactBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = MyApplication.getInstance();
		databaseHelper = MyApplication.databaseHelper;
		setContentView(R.layout.fragment_phonebook);
		ViewUtils.inject(this);
		initView();
		initListener();

	}

	/**
	 * Reloads and regroups after a delete, reusing the existing adapter instead of creating a new
	 * one as `initView` does.
	 */
	@Override
	public void initData() {
		// 根据a-z进行排序
		contactBeans = filledData();
		Collections.sort(contactBeans, pinyinComparator);
		initPinyin(contactBeans);
		adapter.updateListView(pinyinBeans);

	}

	/**
	 * Each run of equal first letters becomes one group, so the input must already be sorted by
	 * letter. For example, letters A, A, B give groups A(2) and B(1), while an unsorted A, B, A
	 * would give three groups. A null list only empties `pinyinBeans`; an empty list leaves it
	 * empty.
	 */
	public void initPinyin(List<SystemContactBean> contactBeans) {
		pinyinBeans.clear();
		if (contactBeans != null) {
			String pinyin = "";
			List<SystemContactBean> beans = new ArrayList<SystemContactBean>();
			for (int i = 0; i < contactBeans.size(); i++) {
				SystemContactBean bean = contactBeans.get(i);
				// A new letter closes the pending group, if one exists, and starts a new group
				// with this contact.
				if (!bean.getPinyin().equals(pinyin)) {
					if (beans.size() > 0) {
						PinyinBean pinyinBean = new PinyinBean(pinyin, false,
								beans);
						pinyinBeans.add(pinyinBean);
					}
					pinyin = bean.getPinyin();
					beans = new ArrayList<SystemContactBean>();
					beans.add(bean);
				} else if (bean.getPinyin().equals(pinyin)) {
					beans.add(bean);
				}
				// The last element has no following letter change to close its group, so the group
				// is flushed here.
				if (i == contactBeans.size() - 1) {
					if (beans.size() > 0) {
						PinyinBean pinyinBean = new PinyinBean(pinyin, false,
								beans);
						pinyinBeans.add(pinyinBean);
					}
				}
			}
			// Links each group and its contacts as observers of one another, so that a change to
			// the checked state of either side can reach the other.
			for (PinyinBean bean : pinyinBeans) {
				for (SystemContactBean contactBean : bean.getContactBeans()) {
					bean.addObserver(contactBean);
					contactBean.addObserver(bean);
				}
			}
		}
	}

	private DelSortAdapter adapter;
	@ViewInject(R.id.include_top)
	private View include_top;
	@ViewInject(R.id.tvDelete)
	private TextView tvDelete;
	@ViewInject(R.id.select)
	private CheckBox select;

	@Override
	public void initView() {
		delrl.setVisibility(View.VISIBLE);
		include_top.setVisibility(View.VISIBLE);
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		tv_left = (TextView) include_top.findViewById(R.id.tv_left);
		tv_title.setText("删除联系人");
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.selector_btn_back);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar.setTextView(dialog);
		// 导入拼音搜索条
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// 对列表进行a-z排序
		contactBeans = filledData();
		Collections.sort(contactBeans, pinyinComparator);
		initPinyin(contactBeans);
		adapter = new DelSortAdapter(this, pinyinBeans);
		// 设置数据集
		sortListView.setAdapter(adapter);
		// 根据输入框输入值的变化去匹配列表

		// 当输入框里面的值发生变化的时候
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 过滤数据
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
		tv_left.setOnClickListener(this);
		tvDelete.setOnClickListener(this);
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click has already toggled the box. When it now reads unchecked, every group
				// is marked checked; otherwise every group is unmarked. `changeChecked` is then
				// called on each group, and `refreshData` recomputes both the selection and the
				// box state from the groups.
				if (!select.isChecked()) {
					for (PinyinBean bean : pinyinBeans) {
						if (!bean.isChecked()) {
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
				tv_title.setText("已选择" + selectContactBeans.size() + "条");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.tvDelete:
			final ButtonDialog dDialog = new ButtonDialog(this,
					R.style.gt_dialog);
			dDialog.setButtonDialogListener(new ButtonDailogListener() {
				@Override
				public void FirstClickListener() {
					// Each selected contact's datetype is set to 0 and its checked flag is cleared
					// before `deleteAll` is called on the same list. Listeners are notified only
					// when no exception is thrown; on failure the toast reports the error and the
					// dialog still closes.
					for (SystemContactBean bean : selectContactBeans) {
						bean.setDatetype(0);
						bean.setChecked(false);
					}
					try {
						databaseHelper.deleteAll(selectContactBeans);
						ContactListener.notifyAllData();
						OrderLocalRefreshListener.notifyRefresh();
						showToast("删除成功");
						initData();
					} catch (Exception e) {
						e.printStackTrace();
						showToast("删除失败");
					}
					dDialog.dismiss();
				}

				@Override
				public void CancelListener() {
					dDialog.dismiss();
				}
			});
			dDialog.show();
			dDialog.setButtonText("删除", "");
			break;

		}
	}

	/**
	 * The select-all box ends up checked only if every group is checked; with no groups at all, it
	 * ends up checked. Contacts are collected by their own checked flag, whatever the state of
	 * their group.
	 */
	public void refreshData() {
		boolean isSel = true;
		selectContactBeans.clear();
		for (PinyinBean bean : pinyinBeans) {
			if (!bean.isChecked()) {
				if (isSel) {
					isSel = false;
				}
			}
			for (SystemContactBean contactBean : bean.getContactBeans()) {
				if (contactBean.isChecked()) {
					selectContactBeans.add(contactBean);
				}
			}
		}
		select.setChecked(isSel);
		tv_title.setText("已选择" + selectContactBeans.size() + "条");
	}

	/**
	 * Recomputes the selection, then rebinds the adapter to the current groups so that the row
	 * states are redrawn.
	 */
	public void refreshDataContact(int position) {
		SystemContactBean bean = contactBeans.get(position);
		refreshData();
		adapter.updateListView(pinyinBeans);
		tv_title.setText("已选择" + selectContactBeans.size() + "条");
	}

	private PinyinComparator pinyinComparator;

	/**
	 * 为ListView填充数据
	 * 
	 * @return
	 */
	private List<SystemContactBean> filledData() {
		List<SystemContactBean> mSortList = new ArrayList<SystemContactBean>();
		// 获得所有联系人。为一个bean实体类型
		try {
			// If the query throws, `mSortList` stays an empty list and the screen shows no
			// contacts.
			mSortList = databaseHelper.getDb().findAll(
					Selector.from(SystemContactBean.class).where(
							WhereBuilder.b("datetype", "!=", 0)));
		} catch (DbException e) {
			e.printStackTrace();
		}

		for (SystemContactBean contactBean : mSortList) {
			// 联系人名字获得全拼
			String pinyin = characterParser.getSelling(contactBean
					.getDesplayName());
			// 第一个头字母
			String sortString = (pinyin + "#").substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				// 将首字母转化成大写存入bean
				contactBean.setPinyin(sortString.toUpperCase());
			} else {
				// 首字母不是英文字母的联系人
				contactBean.setPinyin("#");
			}

		}

		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SystemContactBean> filterDateList = new ArrayList<SystemContactBean>();
		// 如果没有过滤器
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = contactBeans;
		} else {
			filterDateList.clear();
			// 循环每一个联系人，检查该人是否附和名字或是电话
			for (SystemContactBean contactBean : contactBeans) {
				if (contactBean.getDesplayName() == null
						|| "".equals(contactBean.getDesplayName())) {
				} else {
					String name = contactBean.getDesplayName();
					// The match is case-sensitive. Either the name contains the typed text, or the
					// name's spelling starts with it.
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(contactBean);
					}
				}
				// A contact the name already listed is not added again for its phone.
				if (contactBean.getPhoneNum() == null
						|| "".equals(contactBean.getPhoneNum())
						|| filterDateList.contains(contactBean)) {
				} else {
					String phone = contactBean.getPhoneNum();
					if (phone.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(phone).startsWith(
									filterStr.toString())) {
						filterDateList.add(contactBean);
					}
				}
			}
		}

		// 根据a-z排序
		Collections.sort(filterDateList, pinyinComparator);
		initPinyin(filterDateList);
		adapter.updateListView(pinyinBeans);
	}
}
