/*
 * Shows contacts in a ListView in one of two modes chosen by the type passed to the constructor.
 * In type 1 each row has a check box whose state lives in isSelected, keyed by position. In type 3
 * the check box is replaced by an "已添加" label. Each row shows the name, the avatar and the first
 * of its comma-separated phone numbers. Whenever a box changes, onCheckedChangeListener records
 * the new state and hands the whole map to the CheckBoxListener, so the caller sees the full
 * current selection.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.listener.CheckBoxListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommunicationAdapter extends BaseAdapter {
	private List<SystemContactBean> contactBeans=new ArrayList<SystemContactBean>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private Context context;
	private CheckBoxListener checkBoxListener;
	private int type;
	/**
	 * One selection flag per list position. initData fills keys 0 to size-1 with false, and
	 * getView unboxes the entry for its position, so every shown position needs a key here.
	 */
	private HashMap<Integer, Boolean> isSelected= new HashMap<Integer, Boolean>();
	public CommunicationAdapter(Context context,List<SystemContactBean> contactBeans,int type,CheckBoxListener checkBoxListener) {
		mInflater = LayoutInflater.from(context);
		this.contactBeans = contactBeans;
		this.context = context;
		this.type = type;
		this.checkBoxListener = checkBoxListener;
		mImageLoader=MyApplication.getImageLoaderInstance();
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_head_default) // 设置图片URL为空或是错误的时候显示的图片。
		.showImageOnFail(R.drawable.icon_head_default) // 设置图片加载/解码过程中出错时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.build(); // 构建完成
		// Fills selection flags for the starting list; setContactBeans fills them again.
		initData();
	}
	/**
	 * Starts the selection flags over for the new list; does not redraw.
	 */
	public void setContactBeans(List<SystemContactBean> contactBeans) {
		this.contactBeans = contactBeans;
		// Clearing first removes keys for positions past the end of the new list before initData
		// refills the rest.
		getIsSelected().clear();
		initData();
	}

	// 初始化isSelected的数据
	public void initData() {
		// Example: a list of 3 contacts gives {0=false, 1=false, 2=false}.
		for (int i = 0; i < contactBeans.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	@Override
	public int getCount() {
		return contactBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return contactBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			convertView=mInflater.inflate(R.layout.item_maillist, null);
			holder=new ViewHolder();
			holder.img_head=(ImageView) convertView.findViewById(R.id.headpre);
			holder.tv_name=(TextView)convertView.findViewById(R.id.name);
			holder.tv_tvbirthday=(TextView)convertView.findViewById(R.id.tvbirthday);
			holder.tv_select=(CheckBox)convertView.findViewById(R.id.select);
			holder.text=(TextView)convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemContactBean contactBean = contactBeans.get(position);
		holder.tv_name.setText(contactBean.getDesplayName());
		if(contactBean.getPicPhoto() != null && !contactBean.getPicPhoto().equals("")){
			mImageLoader.displayImage(contactBean.getPicPhoto(), holder.img_head, options);
		}else{
			mImageLoader.displayImage("", holder.img_head, options);
		}
		// Only types 1 and 3 change the check box, the label and the phone text.
		switch (type) {
		case 1:
			holder.tv_select.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.GONE);
			// getPhoneNum may hold several numbers joined by commas, and only the first is shown;
			// for example, "123,456" shows "123", and an empty string shows nothing.
			if(!contactBean.getPhoneNum().equals("")){
				String[] num = contactBean.getPhoneNum().split(",");
				holder.tv_tvbirthday.setText(num[0]);
				
			}else{
				holder.tv_tvbirthday.setText("");
			}
			holder.tv_tvbirthday.setCompoundDrawables(null, null, null, null);
			// a recycled row still carries the listener of its previous position
			holder.tv_select.setOnCheckedChangeListener(null);
			// The box is set from isSelected before the new listener is attached, so this
			// programmatic setChecked neither writes into the map nor notifies checkBoxListener.
			holder.tv_select.setChecked(getIsSelected().get(position));
			holder.tv_select.setOnCheckedChangeListener(new onCheckedChangeListener(position));
			break;
		case 3:
			holder.tv_select.setVisibility(View.GONE);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText("已添加");
			if(!contactBean.getPhoneNum().equals("")){
				String[] num = contactBean.getPhoneNum().split(",");
				holder.tv_tvbirthday.setText(num[0]);
			}else{
				holder.tv_tvbirthday.setText("");
			}
			
			break;
		}
		return convertView;
	}

	/**
	 * Returns the live map rather than a copy, so callers read and change the same state the check
	 * boxes write.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * After a replacement, initData and the listeners work on the new map, which then needs a key
	 * for every shown position.
	 */
	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public final class ViewHolder{
		public ImageView img_head;
		public TextView tv_name;
		public TextView tv_tvbirthday;
		public CheckBox tv_select;
		public TextView text;
	}
	
	/**
	 * Bound to one position at a time. Each change stores isChecked for that position and passes
	 * the whole map to checkBoxListener.AllClickListener.
	 */
	public class onCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		int position;
		onCheckedChangeListener(int position){
			this.position = position;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			getIsSelected().put(position, isChecked);
			checkBoxListener.AllClickListener(getIsSelected());
		}
		
	}
}
