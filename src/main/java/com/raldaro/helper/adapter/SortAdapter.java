/*
 * Renders the main address-book list grouped by the first letter of each contact's pinyin, with
 * avatar and name. Tapping a row or its detail view opens ContactsCheckActivity with the contact
 * as the "bean" extra. Tapping the phone view dials, and asks first when the number field holds
 * several comma-separated numbers. Letter headers appear only on the first row of each letter,
 * which needs the rows sorted so each letter is contiguous.
 */
package com.raldaro.helper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.phone.ContactsCheckActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表：按拼音首字母分组，点击条目查看联系人，点击电话按钮拨号
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<SystemContactBean> list = new ArrayList<SystemContactBean>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	public SortAdapter(Context mContext, List<SystemContactBean> list) {
		this.mContext = mContext;
		this.list = list;
		mImageLoader = MyApplication.getImageLoaderInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_default)
				.showImageOnFail(R.drawable.icon_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SystemContactBean> list) {
		// Keeps the caller's list object itself, so later changes to that list show on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		final SystemContactBean mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the row root's layout params are not resolved
			// against the ListView.
			view = LayoutInflater.from(mContext).inflate(R.layout.item_call, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.headpre = (ImageView) view.findViewById(R.id.headpre);
			viewHolder.ll_catalog = (LinearLayout) view.findViewById(R.id.ll_catalog);
			viewHolder.detail = view.findViewById(R.id.detail);
			viewHolder.phone = view.findViewById(R.id.phone);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		showHead(mContent.getPicPhoto(), viewHolder.headpre);

		//如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.ll_catalog.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getPinyin());
		} else {
			viewHolder.ll_catalog.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getDesplayName());

		// 查看联系人
		View.OnClickListener check = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ContactsCheckActivity.class);
				intent.putExtra("bean", mContent);
				mContext.startActivity(intent);
			}
		};
		// The whole row and its detail view share one listener, so both open the same contact.
		view.setOnClickListener(check);
		viewHolder.detail.setOnClickListener(check);
		// 拨号，多个号码时先选择
		viewHolder.phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call(mContent.getPhoneNum());
			}
		});
		return view;
	}

	private void call(String phoneNum) {
		// A null or empty number does nothing.
		if (TextUtils.isEmpty(phoneNum)) {
			return;
		}
		// "123,456" splits into two entries and shows a chooser. A single number is dialed
		// straight away through Utils.toneUpThePhone.
		final String[] phoneNums = phoneNum.split(",");
		if (phoneNums.length == 1) {
			Utils.toneUpThePhone(mContext, phoneNums[0]);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择要拨打的号码");
		builder.setItems(phoneNums, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry, so it selects the matching number in
				// phoneNums.
				Utils.toneUpThePhone(mContext, phoneNums[which]);
				dialog.dismiss();
			}
		});
		AlertDialog mDialog = builder.create();
		// Touching outside closes the chooser without dialing.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	/** 头像：file/http地址，或drawable名，没有则默认头像 */
	private void showHead(String picPhoto, ImageView headpre) {
		// A null or empty path shows the default head without going through the image loader.
		if (TextUtils.isEmpty(picPhoto)) {
			headpre.setImageResource(R.drawable.icon_head_default);
		} else if (Utils.isExistStr(picPhoto, "file") || Utils.isExistStr(picPhoto, "http")) {
			mImageLoader.displayImage(picPhoto, headpre, options);
		} else {
			try {
				Field field = Class.forName("com.raldaro.helper.R$drawable").getField(picPhoto); // 利用反射获取drawable
				mImageLoader.displayImage("drawable://" + field.getInt(field), headpre, options);
			} catch (Exception e) {
				headpre.setImageResource(R.drawable.icon_head_default);
			}
		}
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		ImageView headpre;
		LinearLayout ll_catalog;
		View detail;
		View phone;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// Returns the first char of the pinyin as an int code, e.g. 'B' gives 66. A null or empty
		// pinyin throws.
		return list.get(position).getPinyin().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan, called once per bound row. Returns -1 when no row starts with that letter.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getPinyin();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
