/*
 * Feeds a ListView with contact rows for birthday parties, where runs of adjacent entries sharing
 * a display name are drawn so that only the last row of a run shows the party panel. The
 * constructor takes the shared image loader and builds the avatar display options. setContactBeans
 * swaps in a whole new list and redraws. getView reuses rows through a ViewHolder stored in the
 * view tag, loads the avatar, and binds a clickListener that opens PartyActivity with the row's
 * display name as the "username" extra.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.secretary.PartyActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BirthdayPartyAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so getCount returns 0 before setContactBeans is called; a list
	 * passed in later is kept by reference.
	 */
	private List<SystemContactBean> ContactBeans=new ArrayList<SystemContactBean>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private Context context;
	public BirthdayPartyAdapter(Context context) {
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

	/**
	 * Replaces the whole list and triggers a redraw through notifyDataSetChanged.
	 */
	public void setContactBeans(List<SystemContactBean> contactBeans) {
		ContactBeans = contactBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ContactBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return ContactBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		SystemContactBean ContactBean=ContactBeans.get(position);
		// Only a freshly inflated row looks up its child views; recycled rows reuse the ViewHolder
		// kept in their tag.
		if (convertView==null){
			convertView=mInflater.inflate(R.layout.item_birthday_party, null);
			holder=new ViewHolder();
			holder.headpre=(ImageView) convertView.findViewById(R.id.headpre);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.tvbirthday=(TextView) convertView.findViewById(R.id.tvbirthday);
			holder.to_party=(Button) convertView.findViewById(R.id.to_party);
			holder.party=(LinearLayout) convertView.findViewById(R.id.party);
			holder.tishi=(TextView) convertView.findViewById(R.id.tishi);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// The first row shows tishi here, though the name checks below can hide it again.
		if (position==0){
			holder.tishi.setVisibility(View.VISIBLE);
		}
		//当条目大于1时，来判断是否收缩起来
		if(position != ContactBeans.size()-1 && 
				ContactBean.getDesplayName().equals(ContactBeans.get(position+1).getDesplayName())){
			//当在中间
			if(position > 0 && ContactBean.getDesplayName().equals(ContactBeans.get(position+1).getDesplayName())
					&& ContactBean.getDesplayName().equals(ContactBeans.get(position-1).getDesplayName())){
				// Reached when the names before and after both match this row, so the row sits
				// inside a run and both views are hidden; for names A,A,A at positions 0 to 2,
				// position 1 lands here.
				holder.party.setVisibility(View.GONE);
				holder.tishi.setVisibility(View.GONE);
			}else if(ContactBean.getDesplayName().equals(ContactBeans.get(position+1).getDesplayName())){
				// Reached when only the next name matches, so the row starts a run (or is row 0):
				// tishi shows and the party panel hides; for A,A, row 0 lands here.
				holder.tishi.setVisibility(View.VISIBLE);
				holder.party.setVisibility(View.GONE);
			}
		}else{
			// The last row, or a row whose next name differs, ends its run and shows the party
			// panel without tishi; for A,A, row 1 lands here.
			holder.tishi.setVisibility(View.GONE);
			holder.party.setVisibility(View.VISIBLE);
		}
		
		// A null or empty photo URL is passed as "" so the loader shows the icon_head_default
		// image set by showImageForEmptyUri, which also replaces any avatar left on a recycled
		// ImageView.
		if(ContactBean.getPicPhoto()!= null && !ContactBean.getPicPhoto().equals("")){
			mImageLoader.displayImage(ContactBean.getPicPhoto(), holder.headpre, options);
		}else{
			mImageLoader.displayImage("", holder.headpre, options);
		}
		
		// A new listener is bound on every call so a recycled button opens the party screen for
		// the contact now shown, not the one the row was first built for.
		holder.to_party.setOnClickListener(new clickListener(ContactBean));
		holder.title.setText(ContactBean.getDesplayName());
		return convertView;
	}

	/**
	 * Captures one contact and starts PartyActivity through the adapter's context, passing only
	 * its display name under "username".
	 */
	public class clickListener implements View.OnClickListener{
 
		private SystemContactBean bean;
		clickListener(SystemContactBean bean){
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,PartyActivity.class);
			intent.putExtra("username", bean.getDesplayName());
			context.startActivity(intent);
		}
		
	}
	/**
	 * Caches the child views of one inflated row so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
		public ImageView headpre;
		public TextView title;
		public TextView tvbirthday;
		public Button to_party;
		public LinearLayout party;
		public TextView tishi;
	}
}
