/*
 * Flattens grouped contact beans into one list for a ListView, where each row shows a contact's
 * photo, name and check box. The first row of each initial letter also shows a group header with a
 * group-level check box. The constructor and updateListView both rebuild the flat list from the
 * groups, so row order follows group order. Section indexing uses the first character of each
 * contact's pinyin. Clicks toggle the beans' checked state and call back into the hosting
 * DeleteCallActivity, so the context must be that activity.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.phone.DeleteCallActivity;
import com.raldaro.helper.bean.PinyinBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DelSortAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Used for inflating rows, and cast to DeleteCallActivity inside the click handlers.
	 */
	private Context mContext;
	/**
	 * Flat list whose index equals the ListView position; it is only ever filled from the groups
	 * in pinyinBeans.
	 */
	private List<SystemContactBean> list = new ArrayList<SystemContactBean>();

	/**
	 * Kept so a header row can find its group and bind the group check box to it.
	 */
	private List<PinyinBean> pinyinBeans;
	private ImageLoader mImageLoader;
	/**
	 * Falls back to the default head icon for an empty URI or a failed load, and caches in memory
	 * and on disc.
	 */
	private DisplayImageOptions options;
	
	public DelSortAdapter(Context mContext,List<PinyinBean> pinyinBeans) {
		
		this.mContext = mContext;
		// Concatenates groups in order, e.g. group A with two contacts and group B with one give A
		// positions 0 and 1 and B position 2.
		for(PinyinBean pBean :pinyinBeans){
			this.list.addAll(pBean.getContactBeans());
		}
		
		this.pinyinBeans = pinyinBeans;
		
		mImageLoader = MyApplication.getImageLoaderInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_default)
				.showImageOnFail(R.drawable.icon_head_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param pBeans
	 */
	public void updateListView(List<PinyinBean> pBeans) {
		// Cleared before refilling so contacts are not appended twice.
		this.list.clear();
		this.pinyinBeans = pBeans;
		for(PinyinBean pBean:pBeans){
			this.list.addAll(pBean.getContactBeans());
		}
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
		// Ids are just positions, so they change whenever the list is rebuilt.
		return position;
	}
	
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Final so the click listener below acts on this row's bean.
		final SystemContactBean mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_delphone, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.headpre=(ImageView) view.findViewById(R.id.headpre);
			viewHolder.ll_catalog = (LinearLayout) view.findViewById(R.id.ll_catalog);
			viewHolder.gSelect = (CheckBox)view.findViewById(R.id.gSelect);
			viewHolder.cSelect=(CheckBox)view.findViewById(R.id.cSelect);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Null or empty photo shows the default head; a value containing "file" or "http" is
		// loaded as a URI; anything else is treated as the name of a drawable resource field.
		if (mContent.getPicPhoto() != null&&!mContent.getPicPhoto().equals("")) {
			if (Utils.isExistStr(mContent.getPicPhoto(), "file")
					|| Utils.isExistStr(mContent.getPicPhoto(),
							"http")) {
				mImageLoader.displayImage(mContent.getPicPhoto(),
						viewHolder.headpre, options);
			} else {
				try {
					// Reflection requires the photo string to match a field name of R.drawable
					// exactly; any failure only prints the stack trace and leaves the view's
					// current image.
					Field field = Class.forName(
							"com.raldaro.helper.R$drawable").getField(
							mContent.getPicPhoto()); // 利用反射获取drawable
					mImageLoader.displayImage(
							"drawable://" + field.getInt(field),
							viewHolder.headpre, options);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			// Resets the image explicitly because the row view may be recycled from another
			// contact.
			viewHolder.headpre.setImageResource(R.drawable.icon_head_default);
		}
		
		//根据position获取分类的首字母的char ascii值
		 int section = getSectionForPosition(position);
		 
		 //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		 if(position == getPositionForSection(section)){
			// 查找与当前联系人拼音相同的分组
			PinyinBean pinyinBean = null;
			// Picks the group whose pinyin equals the contact's; if several match, the last one
			// wins.
			for (PinyinBean bean : pinyinBeans) {
				if (bean.getPinyin().equals(mContent.getPinyin())) {
					pinyinBean = bean;
				}
			}
			final PinyinBean py = pinyinBean;
			// Re-applied on every bind since a recycled header may have shown another group.
			viewHolder.gSelect.setChecked(py.isChecked());
		 	viewHolder.ll_catalog.setVisibility(View.VISIBLE);
		 	viewHolder.tvLetter.setText(mContent.getPinyin());
		 	// The listener is replaced on each bind so it toggles this row's group, redraws, and
		 	// asks the activity to refresh.
		 	viewHolder.gSelect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					py.changeChecked();
					notifyDataSetChanged();
					((DeleteCallActivity)mContext).refreshData();
				}
			});
		 }else{
			// Non-first rows of a letter hide the header.
			viewHolder.ll_catalog.setVisibility(View.GONE);
		}
		viewHolder.cSelect.setChecked(mContent.isChecked());

		// Toggles only the contact and passes its position to the activity.
		viewHolder.cSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContent.changeChecked();
				((DeleteCallActivity)mContext).refreshDataContact(position);
			}
		});

		viewHolder.tvTitle.setText(this.list.get(position).getDesplayName());
		return view;
	}

	final static class ViewHolder {
		
		TextView tvLetter;
		TextView tvTitle;
		ImageView headpre;
		LinearLayout ll_catalog;
		CheckBox gSelect;
		CheckBox cSelect;
		
	}
	
	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The section is the character code of the pinyin's first character, e.g. pinyin "B" gives
		// 66.
		return list.get(position).getPinyin().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Linear scan returning the first position whose upper-cased initial equals the section,
		// or -1 if none; e.g. pinyins "A", "A", "B" with section 66 give 2.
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
		// No section labels are supplied.
		return null;
	}
}
