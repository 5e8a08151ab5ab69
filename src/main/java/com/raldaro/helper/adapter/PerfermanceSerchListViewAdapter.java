/*
 * Shows a ranked list of order records, one row per MyOrderBean with its rank, head image, name, a
 * type label and creation date. Tapping a row copies the order's fields into a new OrderInfoBean
 * and passes it through mySave. The result goes to OrderInfoServerActivity when type is "1" and to
 * PerformanLocalActivity otherwise, as the "orderInfoBean" extra. Head images are loaded through
 * the application's shared ImageLoader.
 */
package com.raldaro.helper.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.OrderInfoServerActivity;
import com.raldaro.helper.activity.mine.PerformanLocalActivity;
import com.raldaro.helper.bean.MyOrderBean;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PerfermanceSerchListViewAdapter extends BaseAdapter {
	private String TAG = "PerfermanceSerchListViewAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private List<MyOrderBean> mContentList;
	private ImageLoader mImageLoader;

	public PerfermanceSerchListViewAdapter(Context context,
			List<MyOrderBean> contentList) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mContentList = contentList;

		mImageLoader = MyApplication.getImageLoaderInstance();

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_performance_serch,
					null);
			holder = new ViewHolder();

			holder.layout_item = (RelativeLayout) convertView
					.findViewById(R.id.layout_item);
			holder.img_head = (CircleImageView) convertView
					.findViewById(R.id.img_head);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyOrderBean bean = mContentList.get(position);

		// Rows whose bean has an empty did are shown blank and cannot be tapped, so a recycled view
		// keeps nothing of its previous row.
		if (!TextUtils.isEmpty(bean.did)) {

			// Rank is the 1-based list position, so blank rows still use up a number: a valid row
			// at position 2 shows 3 whatever the rows above it hold.
			holder.tv_rank.setText((position + 1) + "");
			setHeadImg(bean.image, holder.img_head);
			holder.tv_name.setText(bean.myname);
			final String type = bean.type;
			// Only the exact string "1" selects the first label and, on tap, the first branch;
			// every other value takes the second.
			if (type.equals("1")) {
				holder.tv_des.setText("自动订台");
			} else {
				holder.tv_des.setText("手动订台");
			}
			holder.tv_date.setText(bean.createdate);

			// The listener is set on every bind because the view is recycled; it captures this
			// row's bean and type.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 根据不同类型进入
					
					if (type.equals("1")) {
						AbLogUtils.i(TAG, "自动订台");
						OrderInfoBean tempBean = new OrderInfoBean();

						tempBean.orderid = bean.did;
						tempBean.name = bean.myname;
						tempBean.date = bean.shijian;
						tempBean.time = "";
						tempBean.room = bean.room;
						tempBean.seat = bean.katai;
						tempBean.santai = bean.santai;
						tempBean.car = bean.er;
						tempBean.phone = bean.tel;
						tempBean.memo = bean.beizu;
						tempBean.people = bean.sum;
						tempBean.url = bean.image;
						tempBean.mycar = bean.mydecar;

						// This local bean shadows the row's bean, so the extra sent is whatever
						// mySave returns, not tempBean itself.
						OrderInfoBean bean = tempBean.mySave(tempBean);
						Intent mIntent = new Intent(mContext,
								OrderInfoServerActivity.class);
						mIntent.putExtra("orderInfoBean", bean);
						mIntent.putExtra("orderType", "1");

						mContext.startActivity(mIntent);
					} else {
						AbLogUtils.i(TAG, "手动订台");
						// The manual branch copies the same fields except mycar and marks the
						// intent with "type" rather than "orderType".
						OrderInfoBean tempBean = new OrderInfoBean();
						tempBean.orderid = bean.did;
						tempBean.name = bean.myname;
						tempBean.date = bean.shijian;
						tempBean.time = "";
						tempBean.santai = bean.santai;
						tempBean.room = bean.room;
						tempBean.seat = bean.katai;
						tempBean.car = bean.er;
						tempBean.phone = bean.tel;
						tempBean.memo = bean.beizu;
						tempBean.people = bean.sum;
						tempBean.url = bean.image;

						OrderInfoBean bean = tempBean.mySave(tempBean);
						Intent mIntent = new Intent(mContext,
								PerformanLocalActivity.class);
						mIntent.putExtra("orderInfoBean", bean);
						mIntent.putExtra("type", "1");
						mContext.startActivity(mIntent);
					}

				}
			});
		} else {
			holder.tv_rank.setText("");
			// An empty url makes setHeadImg show the default head resource directly.
			setHeadImg("", holder.img_head);
			holder.tv_name.setText("");
			holder.tv_des.setText("");
			holder.tv_date.setText("");
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	void setHeadImg(String url, ImageView imageView) {
		if (!TextUtils.isEmpty(url)) {
			if (url.length() == 1) {
				AbLogUtils.i(TAG, "url" + url);
				url = "drawable://" + R.drawable.icon_head_default;
			}
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.icon_head_default)
					// 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)
					// 设置下载的图片是否缓存在SD卡中
					.build();
			mImageLoader.displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}

	public final class ViewHolder {
		public RelativeLayout layout_item;
		public ImageView img_head;
		public TextView tv_rank;
		public TextView tv_name;
		public TextView tv_des;
		public TextView tv_date;

	}

}
