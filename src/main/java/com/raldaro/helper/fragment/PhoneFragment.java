/*
 * Shows the device's contacts in a list sorted by initial letter, with a side bar that jumps to a
 * letter and a search box that filters the list. On first view creation it registers a refresh
 * handler with myAppUtils, wires up the side bar, search box and listeners, then calls
 * refreshPhone. refreshPhone loads contacts through myAppUtils.getAllContacts, tags each with an
 * initial in filledData, sorts them with PinyinComparator and hands them to SortAdapter.
 * contactBeans keeps the full sorted list, and filterData builds each filtered view from it. The
 * list reloads when ContactListener calls notifyData or when PhoneRefreshHandler receives a
 * message.
 */
package com.raldaro.helper.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.phone.AddContactsActivity;
import com.raldaro.helper.adapter.PinyinComparator;
import com.raldaro.helper.adapter.SortAdapter;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.listener.ContactListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.CharacterParser;
import com.raldaro.helper.utils.ViewUtil;
import com.raldaro.helper.view.ClearEditText;
import com.raldaro.helper.view.SideBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * 功能描述:通讯录
 */
public class PhoneFragment extends BaseFragment implements ContactListener.OnContactListener {
	/**
	 * ListView
	 */
	private ListView sortListView;
	/**
	 * SideBar
	 */
	private SideBar sideBar;
	/**
	 * TextView
	 */
	private TextView dialog;

	/**
	 * 新建联系人
	 */
	@ViewInject(value = R.id.tv_add)
	TextView tv_add;

	/**
	 * ClearEditText
	 */
	private ClearEditText mClearEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * SortAdapter
	 */
	private SortAdapter adapter;
	/**
	 * PinyinComparator
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * 系统通讯录
	 */
	private List<SystemContactBean> contactBeans = new ArrayList<SystemContactBean>();

	/**
	 * Inflation and setup only run while rootView is null, so a recreated view reuses the same
	 * tree and does not reload contacts.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_phonebook, null);
			ViewUtils.inject(this, rootView);
			initData();
			initView();
			initListener();
			// refreshPhone runs last because it needs characterParser, pinyinComparator and
			// sortListView, which initView sets.
			refreshPhone();
		}

		return rootView;
	}

	@Override
	public void initData() {
		// The no-argument Handler binds to the current thread's looper, so a message sent to it
		// from anywhere runs refreshPhone on the thread that created the view.
		PhoneRefreshHandler handler = new PhoneRefreshHandler();
		myAppUtils.setPhoneRefreshHandler(handler);
	}

	@Override
	public void initView() {

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
		dialog = (TextView) rootView.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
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

		sortListView = (ListView) rootView.findViewById(R.id.country_lvcountry);

		mClearEditText = (ClearEditText) rootView.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Filtering reruns on every edit; an empty box shows the full contactBeans list again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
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
		// Registers for contact-change callbacks that call notifyData; onDestroy unregisters it.
		ContactListener.setListener(this);

		myAppUtils.showOpenPermissionToast(getActivity());
	}

	// 刷新通讯录
	private void refreshPhone() {
		// contactBeans is replaced by a newly loaded list each time, and the search filter works
		// from whatever list is current.
		contactBeans = filledData();

		// 根据a-z进行排序源数据
		Collections.sort(contactBeans, pinyinComparator);
		// The adapter is built on the first refresh only; later refreshes pass the new list to the
		// existing adapter.
		if (adapter == null) {
			adapter = new SortAdapter(getActivity(), contactBeans);
			// 为ListView填充数据
			sortListView.setAdapter(adapter);
		} else {
			adapter.updateListView(contactBeans);
		}

	}

	@Override
	public void notifyData() {
		refreshPhone();
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SystemContactBean> filledData() {
		List<SystemContactBean> mSortList = myAppUtils.getAllContacts();

		for (SystemContactBean contactBean : mSortList) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(contactBean
					.getDesplayName());
			// Appending "#" keeps substring(0, 1) valid for an empty pinyin: "" gives "#", while
			// "zhang" gives "Z".
			String sortString = (pinyin + "#").substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				contactBean.setPinyin(sortString.toUpperCase());
			} else {
				contactBean.setPinyin("#");
			}
		}
		return mSortList;

	}

	@Override
	public void initListener() {
		tv_add.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add:
				showPopupWindow();
				break;

			default:
				break;
		}
	}

	/**
	 * 添加联系人
	 */
	private void addContacter() {
		Intent mIntent = new Intent(mContext, AddContactsActivity.class);
		mIntent.putExtra("browerType", 1);
		startActivity(mIntent);
	}

	private void showPopupWindow() {
		AbLogUtils.i(TAG, "showPopupWindow");
		// 通过LayoutInflater的inflate方法，将布局文件转换成view对象
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_contact, null);

		// 下面就可以进行一些控件的初始化操作
		// 将contentView作为参数传递到PopupWindow的构造函数中
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Both popup buttons open AddContactsActivity with browerType 1; the camera button also
		// adds addType 1, and each dismisses the popup after starting it.
		Button btn_add = (Button) contentView.findViewById(R.id.btn_add);
		Button btn_camera = (Button) contentView.findViewById(R.id.btn_camera);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, AddContactsActivity.class);
				mIntent.putExtra("browerType", 1);
				startActivity(mIntent);
				popupWindow.dismiss();
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, AddContactsActivity.class);
				mIntent.putExtra("browerType", 1);
				mIntent.putExtra("addType", 1);
				startActivity(mIntent);
				popupWindow.dismiss();
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));

		// 点击外部popueWindow消失
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		/**
		 * 设置其他控件变化的操作 是在showAsDropDown方法之前
		 * 获得焦点,未获得焦点则无法通过popupWindow获得点击事件
		 * 可点击
		 * 产生背影变暗效果
		 */
		ColorDrawable cd = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Setting alpha to 0.85 dims the whole activity window while the popup is open; the
		// dismiss listener sets it back to 1.
		lp.alpha = 0.85f;
		getActivity().getWindow().setAttributes(lp);
		popupWindow.update();
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		// showAsDropDown anchors below tv_add's left edge; the offsets move the popup 95dp left
		// and 10dp down, converted to pixels for the screen density.
		int x = ViewUtil.dip2px(mContext, 95);
		int y = ViewUtil.dip2px(mContext, 10);
		popupWindow.showAsDropDown(tv_add, -x, y);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 *
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// With an empty query the list below is contactBeans itself, so the sort reorders the
		// master list in place; it is already sorted, so its order stays the same.
		List<SystemContactBean> filterDateList = new ArrayList<SystemContactBean>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = contactBeans;
		} else {
			filterDateList.clear();
			for (SystemContactBean contactBean : contactBeans) {
				// A contact matches if its name contains the query (case-sensitive) or the name's
				// pinyin starts with it; for example, pinyin "zhangsan" matches "zh", but matches
				// "san" only if the name text contains "san".
				if (null != contactBean.getDesplayName() && !"".equals(contactBean.getDesplayName())) {
					String name = contactBean.getDesplayName();
					if (name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString())) {
						filterDateList.add(contactBean);
					}
				}
				// Phone numbers are tested the same way, as a substring or a prefix of
				// getSelling's result, unless the name already listed the contact.
				if (null != contactBean.getPhoneNum() && !"".equals(contactBean.getPhoneNum())
						&& !filterDateList.contains(contactBean)) {
					String name = contactBean.getPhoneNum();
					if (name.indexOf(filterStr.toString()) != -1 ||
							characterParser.getSelling(name).startsWith(filterStr.toString())) {
						filterDateList.add(contactBean);
					}
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The matches are re-sorted by initial before display, while contactBeans keeps the full
		// list for the next edit.
		adapter.updateListView(filterDateList);
	}

	/**
	 * Instances are handed to myAppUtils in initData; any message, whatever its content, triggers
	 * a full reload.
	 */
	public final class PhoneRefreshHandler extends Handler {
		public PhoneRefreshHandler() {
		}

		public void handleMessage(Message msg) {
			refreshPhone();
			super.handleMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops ContactListener from calling notifyData on a destroyed fragment.
		ContactListener.removeListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment is shown again after being hidden, the permission toast from
		// initView is repeated.
		if(hidden==false){
			myAppUtils.showOpenPermissionToast(getActivity());
		}
		super.onHiddenChanged(hidden);
	}
}
