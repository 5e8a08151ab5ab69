/*
 * Binds a list of OrderDateBean entries to date rows, each showing the day, weekday and lunar
 * text. The selected date is drawn with white text over a highlight background, the others in
 * black with no background. Entries of type "1" with a positive count also show a message badge
 * whose background depends on how many digits the count has. The adapter handles no clicks, so the
 * caller changes the beans and refreshes the list. Each bind sets colours, background and badge
 * visibility in both branches, so recycled rows do not carry over another date's look.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.bean.OrderDateBean;

import java.util.List;

public class OrderDateAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<OrderDateBean> mContentList;
	
	public OrderDateAdapter(Context mContext,
			List<OrderDateBean> mContentList) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mContentList = mContentList;
	}

	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    public final class ViewHolder{    
		public TextView tv_day;    
		public TextView tv_week;  
		public TextView tv_lunar; 
		public RelativeLayout relative_msssage;
		public TextView tv_msg_count_date;
		public ImageView img_content_bg; 
		public ImageView img_bg;
    }    

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;    
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_order_date, null);
			holder = new ViewHolder();
			holder.tv_day = (TextView)convertView.findViewById(R.id.tv_day);	
			holder.tv_week = (TextView)convertView.findViewById(R.id.tv_week);	
			holder.relative_msssage = (RelativeLayout)convertView.findViewById(R.id.relative_msssage);
			holder.tv_msg_count_date = (TextView)convertView.findViewById(R.id.tv_msg_count_date);
			holder.img_content_bg = (ImageView)convertView.findViewById(R.id.img_content_bg);
			holder.img_bg = (ImageView)convertView.findViewById(R.id.img_bg);
			holder.tv_lunar = (TextView)convertView.findViewById(R.id.tv_lunar);	
			convertView.setTag(holder);				
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		final OrderDateBean bean = mContentList.get(position);
		
		holder.tv_day.setText(bean.day);
		holder.tv_week.setText(bean.weekDay);
		holder.tv_lunar.setText(bean.lunar);
		
		// Both branches set colour and background, since a recycled row may come from a selected
		// date; a background resource of 0 clears it.
		if(bean.isSelect){
			holder.tv_day.setTextColor(Color.parseColor("#FFFFFF"));
			holder.tv_lunar.setTextColor(Color.parseColor("#FFFFFF"));
			holder.img_content_bg.setBackgroundResource(R.drawable.icon_order_date_bg);
		}else{
			holder.tv_day.setTextColor(Color.parseColor("#000000"));
			holder.tv_lunar.setTextColor(Color.parseColor("#000000"));
			holder.img_content_bg.setBackgroundResource(0);
		}
		
		// Only type "1" can show a badge; type must be non-null or equals throws.
		if(bean.type.equals("1")){
			if(bean.count>0){
				holder.tv_msg_count_date.setText(bean.count+"");
				// The background is chosen by digit count: 1 to 9, 10 to 99, 100 to 999, e.g. 42
				// uses icon_main_hongdian_2; counts of 1000 or more match none of the three.
				if(bean.count>0&&bean.count<10){
					holder.img_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_main_hongdian));
				}
				if(10<=bean.count&&bean.count<100){
					holder.img_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_main_hongdian_2));
				}
				if(100<=bean.count&&bean.count<1000){
					holder.img_bg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_main_hongdian_3));
				}
				holder.relative_msssage.setVisibility(View.VISIBLE);
			}else{
				holder.relative_msssage.setVisibility(View.GONE);
			}
		}else{
			// Any type other than "1" always hides the badge.
			holder.relative_msssage.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
}
