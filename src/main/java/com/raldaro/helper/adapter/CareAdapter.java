/*
 * Backs an ExpandableListView of customer-care rows: each group is a title string, and its
 * children are the CareBean records stored under that title in a map. setData replaces both the
 * title list and the map and redraws, while addData merges a later batch into them. Each child row
 * matches the bean's phone against the contact list given to the constructor, through MyAppUtils.
 * The match supplies an avatar and marks the person as known or a stranger. The phone button dials
 * the number, and when getPermisionType is 1 a stranger row offers to save the number into the
 * system contacts.
 */
package com.raldaro.helper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.bean.CareBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 描述：关怀手机助手适配器
 */
public class CareAdapter  extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Group titles in display order. Every entry must also be a key of childMap, because the
	 * count, child and view lookups call methods directly on childMap.get(title).
	 */
	private List<String> parent = new ArrayList<String>();

	private HashMap<String, List<CareBean>> childMap = new HashMap<String, List<CareBean>>();

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;

	/**
	 * Contacts used only to match phone numbers in child rows; kept by reference.
	 */
	private List<SystemContactBean> contactBeans;

	public CareAdapter(Context context,List<SystemContactBean> contactBeans){
		this.contactBeans = contactBeans;

		mInflater = LayoutInflater.from(context);

		this.context=context;
		mImageLoader=MyApplication.getImageLoaderInstance();
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_head_default) // 设置图片URL为空或是错误的时候显示的图片。
				.showImageOnFail(R.drawable.icon_head_default) // 设置图片加载/解码过程中出错时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 构建完成
	}
	public void setData(HashMap<String,List<CareBean>> childMap,List<String> parent){
		this.parent = parent;
		this.childMap = childMap;
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps only group titles also present in the new parent list, then appends children to
	 * existing keys and adds new keys as new groups. No redraw is requested.
	 */
	public void addData(HashMap<String,List<CareBean>> childMap,List<String> parent){
		// Titles dropped here stay as keys in childMap. Example: groups [A,B], a new parent list
		// [B,C] and a new map {B:[x], C:[y]} leave [B] after retainAll. B then gets x appended and
		// C is added, giving [B,C].
		this.parent.retainAll(parent);

		for (Iterator<Map.Entry<String, List<CareBean>>> iter = 
				childMap.entrySet().iterator(); iter.hasNext();) {  
			Map.Entry<String, List<CareBean>> element = iter.next();  
			Object key = element.getKey(); 
			if(!this.parent.contains(key)){
				this.parent.add(String.valueOf(key));
				this.childMap.put(String.valueOf(key), element.getValue());
			}else{
				// Appends into the list already stored for that title, so that list object is
				// changed in place and must accept addAll.
				this.childMap.get(String.valueOf(key)).addAll(element.getValue());
			}
		} 
	}
	@Override
	public int getGroupCount() {
		return parent.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = parent.get(groupPosition);
		return childMap.get(key).size();
	}


	@Override
	public Object getGroup(int groupPosition) {
		return parent.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String key = parent.get(groupPosition);  
		return childMap.get(key).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder pvh = null;
		if(convertView == null){
			pvh = new ParentViewHolder();

			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_secretary_parent, null);
			pvh.mtitle = (TextView) convertView.findViewById(R.id.mtitle);
			convertView.setTag(pvh);
		}else{
			pvh = (ParentViewHolder) convertView.getTag();
		}
		// The arrow swaps between icon_sanjiao_x for an open group and icon_sanjiao for a closed
		// one, each sized to 32x32 because setCompoundDrawables needs bounds.
		if(isExpanded){
			Drawable drawable=context.getResources().getDrawable(R.drawable.icon_sanjiao_x);
			drawable.setBounds(0,0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);
		}else{
			Drawable drawable=context.getResources().getDrawable(R.drawable.icon_sanjiao);
			drawable.setBounds(0,0, 32, 32);
			pvh.mtitle.setCompoundDrawables(drawable, null, null, null);
		}
		pvh.mtitle.setText(this.parent.get(groupPosition));

		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder cvh = null;
		String key = this.parent.get(groupPosition);
		// The bean is fetched before binding because the listeners below capture it as a final
		// local.
		final CareBean bean=childMap.get(key).get(childPosition);
		if(convertView == null){
			cvh = new ChildViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_care, null);
			cvh.headpre=(ImageView) convertView.findViewById(R.id.headpre);
			cvh.title=(TextView) convertView.findViewById(R.id.title);
			cvh.totalnumber=(TextView) convertView.findViewById(R.id.totalnumber);
			cvh.monthlysales=(TextView) convertView.findViewById(R.id.monthlysales);
			cvh.time=(TextView) convertView.findViewById(R.id.time);
			cvh.date=(TextView) convertView.findViewById(R.id.date);
			cvh.tv_contact=(TextView) convertView.findViewById(R.id.tv_contact);
			cvh.ll_view=(RelativeLayout)convertView.findViewById(R.id.ll_view);
			cvh.btn_phone=(Button) convertView.findViewById(R.id.btn_phone);
			convertView.setTag(cvh);
		}else{
			cvh = (ChildViewHolder) convertView.getTag();
		}
		// A bean with no phone gets no listeners and no "known/stranger" label (see the else below).
		if(!TextUtils.isEmpty(bean.getPhone())){
			final MyAppUtils myAppUtils = MyAppUtils.getInstance(context);
			// A matching contact's avatar URL is written onto the bean itself, so later binds and
			// the save dialog see it.
			String headUrl = myAppUtils.isExistContactHead(bean.getPhone(), contactBeans);
			if (!TextUtils.isEmpty(headUrl)) {
				bean.setImage(headUrl);
			}
			cvh.btn_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.toneUpThePhone(context, bean.getPhone());
				}
			});
			// A non-null result means the phone already belongs to a contact. Disabling ll_view
			// for that row stops taps, so a save listener attached while the recycled row showed a
			// stranger cannot fire.
			SystemContactBean result = myAppUtils.isExistContactByPhone(bean.getPhone(), contactBeans);
			if(result!=null){
				cvh.tv_contact.setText(" 熟人 ");
				cvh.ll_view.setEnabled(false);
			}else{
				cvh.tv_contact.setText(" 陌生人 ");
				cvh.ll_view.setEnabled(true);
				// The save prompt is attached only when getPermisionType returns 1; otherwise a
				// stranger row gets no tap action from this bind.
				if(myAppUtils.getPermisionType()==1){
					cvh.ll_view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("将此号码保存到电话簿？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									SystemContactBean systemContactBean = new SystemContactBean();
									systemContactBean.setDesplayName(bean.getMyname());
									// The uid is held as a string and parsed here, so a
									// non-numeric uid throws NumberFormatException.
									systemContactBean.setUserid(Integer.parseInt(Constant.getUser().uid));
									systemContactBean.setPhoneNum(bean.getPhone());
									// A null or empty image is stored as "".
									if(TextUtils.isEmpty(bean.getImage())){
										systemContactBean.setPicPhoto("");
									}else{
										systemContactBean.setPicPhoto(bean.getImage());
									}
									SystemContactBean result = myAppUtils.toSaveContactForSystem(systemContactBean);
									// The code treats a contact id of 6000 from
									// toSaveContactForSystem as failure and reports it as a
									// missing address-book permission; any other id counts as
									// saved.
									if(result.getContactId()==6000L){
										showToast("添加联系人失败，请检测是否开启了通讯录权限", Toast.LENGTH_SHORT);	
									}else{
										showToast("成功保存联系人", Toast.LENGTH_SHORT);	
									}
									// The contact list is refreshed after either outcome.
									myAppUtils.toRefreshAllContacts();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						}
					});
				}
			}
		}else{
			// a recycled row must not keep the listeners and label of its previous bean
			cvh.btn_phone.setOnClickListener(null);
			cvh.ll_view.setOnClickListener(null);
			cvh.tv_contact.setText("");
		}
		// Runs for every row, so a recycled ImageView always gets a new image; a null or empty URL
		// shows the default head from options.
		mImageLoader.displayImage(bean.getImage(), cvh.headpre,options);
		cvh.title.setText(bean.getMyname());
		// Concatenating with "" turns the value into text; if getSums returns an int, passing it
		// directly would pick setText(int), which reads it as a string resource id.
		cvh.totalnumber.setText(bean.getSums()+"");
		cvh.monthlysales.setText("月消费"+bean.getMonthsum()+"单");
		cvh.time.setText(bean.getShijian());
		cvh.date.setText("订台日期");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Holds the title view of one group row.
	 */
	public final class ParentViewHolder{
		public TextView mtitle;

	}

	/**
	 * Caches the child views of one inflated child row.
	 */
	public final class ChildViewHolder{
		public ImageView headpre;
		public TextView title;
		public TextView totalnumber;
		public TextView monthlysales;
		public TextView date;
		public TextView time;
		public TextView tv_contact;
		public RelativeLayout ll_view;
		public Button btn_phone;
	}
	/**
	 * Shows a toast centered on screen rather than at the default position.
	 */
	public void showToast(String text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
