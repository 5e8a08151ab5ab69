/*
 * Binds a list of OrderInfoBean orders to list rows, inflating item_order_info once per row and
 * reusing it through a ViewHolder kept in the view's tag. getView fills in the order fields and
 * then wires the row actions: dialing the phone, saving a stranger to the system contacts through
 * MyAppUtils, opening OrderInfoServerActivity for type "1" orders, and confirming or deleting an
 * order. Confirm and delete leave mContentList as it is and only pass the order id to
 * OrderServerConfirmListener or OrderServerDeleteListener. A list whose only entry has an empty
 * uid is shown as a single placeholder row instead of an order.
 */
package com.raldaro.helper.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyAppUtils;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.OrderInfoServerActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.OrderServerConfirmListener;
import com.raldaro.helper.listener.OrderServerDeleteListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderInfoAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private String TAG="OrderInfoAdapter";

	/**
	 * The caller's list is held by reference, not copied, so every getCount and getView call reads
	 * its current contents.
	 */
	private List<OrderInfoBean> mContentList;

	public OrderInfoAdapter(Context context, List<OrderInfoBean> contentList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mContentList = contentList;
		// The application-wide loader that setHeadImg uses for head images.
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
		// Positions double as ids, so an id changes whenever items are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means there is no row to recycle, so a fresh one is inflated and its
		// children are looked up once and cached in a ViewHolder stored as the view's tag.
		// Recycled rows skip the lookups.
		if (convertView == null) {
			// Inflating without a parent means the layout parameters on the item layout's root are
			// not applied.
			convertView = mInflater.inflate(R.layout.item_order_info, null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.img_head = (CircleImageView) convertView
					.findViewById(R.id.img_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_phone = (ImageButton) convertView
					.findViewById(R.id.btn_phone);
			holder.tv_seat = (TextView) convertView.findViewById(R.id.tv_seat);
			holder.tv_people = (TextView) convertView
					.findViewById(R.id.tv_people);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.linear_tv = (LinearLayout) convertView
					.findViewById(R.id.linear_tv);
			holder.view_tip = (TextView) convertView
					.findViewById(R.id.view_tip);
			holder.linear_info = (LinearLayout) convertView
					.findViewById(R.id.linear_info);

			holder.linear_contact = (LinearLayout) convertView
					.findViewById(R.id.linear_contact);

			holder.btn_operate = (Button) convertView
					.findViewById(R.id.btn_operate);
			holder.tv_contact = (TextView) convertView
					.findViewById(R.id.tv_contact);
			holder.tv_seat_tilte = (TextView) convertView
					.findViewById(R.id.tv_seat_tilte);
			holder.img_vip = (ImageView) convertView
					.findViewById(R.id.img_vip);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so that the listeners below capture this position's bean and not that of
		// a later row reusing the view.
		final OrderInfoBean bean = mContentList.get(position);

		// This is the placeholder case: exactly one entry with a null or empty uid shows only
		// linear_tv. With two or more entries, a row with an empty uid takes the else branch and
		// ends with all three sections hidden.
		if (mContentList.size() == 1 && TextUtils.isEmpty(bean.uid)) {
			holder.linear_tv.setVisibility(View.VISIBLE);
			holder.view_tip.setVisibility(View.GONE);
			holder.linear_info.setVisibility(View.GONE);
		} else {

			holder.tv_phone.setText(bean.phone);
			// Rows are numbered from 1, so position 0 shows "1".
			holder.tv_number.setText((position + 1) + "");
			setHeadImg(bean.url, holder.img_head);
			holder.tv_name.setText(bean.name);
			// A null field counts as empty here, so the isEmpty checks below skip a field that is
			// null or holds an empty string.
			String mSeat = bean.seat;
			String mRoom = bean.room;
			String mDisperse = bean.santai;
			// Room takes priority over seat, and seat over santai. For example, an empty room with
			// seat "A3" shows the seat title and A3. If all three are empty, the seat title is
			// shown with whatever seat holds.
			if (!TextUtils.isEmpty(mRoom)) {
				holder.tv_seat_tilte.setText("选择房间:");
				holder.tv_seat.setText(bean.room);
			} else if (!TextUtils.isEmpty(mSeat)) {
				holder.tv_seat_tilte.setText("选择卡座:");
				holder.tv_seat.setText(bean.seat);
			} else if (!TextUtils.isEmpty(mDisperse)) {
				holder.tv_seat_tilte.setText("选择散台:");
				holder.tv_seat.setText(bean.santai);
			} else {
				holder.tv_seat_tilte.setText("选择卡座:");
				holder.tv_seat.setText(bean.seat);
			}

			holder.tv_people.setText(bean.people);
			holder.tv_date.setText(bean.date);
			holder.tv_time.setText(bean.time);
			holder.view_tip.setText(bean.explain);

			// An isConfirm of "1" shows the confirmed label, and any other non-null value shows
			// the confirm action.
			if (bean.isConfirm != null) {
				if (bean.isConfirm.equals("1")){
					holder.btn_operate.setText("已确认");
				}else {
					holder.btn_operate.setText("确认");
				}
			}

			// Listeners are set on every bind and replace those left by the bean the recycled row
			// showed before.
			holder.btn_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utils.toneUpThePhone(mContext, bean.phone);
				}
			});

			// The contact click listener is only attached for strangers; it is cleared first, so a
			// recycled row that earlier showed a stranger does not keep a listener on that bean.
			holder.linear_contact.setOnClickListener(null);
			if (bean.isSaveContact == 1) {
				holder.tv_contact.setText(" 熟人 ");
			} else {
				holder.tv_contact.setText(" 陌生人 ");

				final MyAppUtils myAppUtils = MyAppUtils.getInstance(mContext);
				// Only when the app's permission type is 1 does tapping the stranger label offer
				// to save the number.
				if (myAppUtils.getPermisionType() == 1) {// 如果选择保存联系人
					holder.linear_contact
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									new AlertDialog.Builder(mContext).setTitle(
											"提示")
											.setMessage("将此号码保存到电话簿？")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															SystemContactBean systemContactBean = new SystemContactBean();
															systemContactBean
																	.setDesplayName(bean.name);
															// Integer.parseInt throws NumberFormatException if
															// the logged-in user's uid is not a plain integer.
															systemContactBean
																	.setUserid(Integer
																			.parseInt(Constant
																					.getUser().uid));
															systemContactBean
																	.setPhoneNum(bean.phone);
															systemContactBean
																	.setPicPhoto(TextUtils
																			.isEmpty(bean.url) ? ""
																			: bean.url);

															// The bean is marked as saved before the write and
															// regardless of its result. The label only changes
															// the next time the row is bound.
															bean.isSaveContact = 1;

															// A returned contact id of 6000 is treated as
															// failure and shows the permission hint; any other
															// id counts as saved.
															if (myAppUtils
																	.toSaveContactForSystem(
																			systemContactBean)
																	.getContactId() == 6000) {// 写入失败
																showToast(
																		"添加联系人失败，请检测是否开启了通讯录权限",
																		Toast.LENGTH_SHORT);
															} else {
																showToast(
																		"成功保存联系人",
																		Toast.LENGTH_SHORT);
															}

															// The contact list is refreshed after either
															// outcome.
															myAppUtils
																	.toRefreshAllContacts();

														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													}).show();
								}
							});
				}
			}

			holder.linear_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only type "1" opens the detail screen. Type "2" only logs, and any other
					// type does nothing.
					if (bean.type.equals("1")) {

						AbLogUtils.i("OrderInfoAdapter" , "server 点击  "+ bean.name);

						Intent mIntent = new Intent(mContext,
								OrderInfoServerActivity.class);
						// This putExtra call compiles only if OrderInfoBean is Serializable or
						// Parcelable; the activity reads the bean under the key orderInfoBean.
						mIntent.putExtra("orderInfoBean", bean);
						mContext.startActivity(mIntent);

					} else if (bean.type.equals("2")) {

						AbLogUtils.i("OrderInfoAdapter" , "local 点击  "+ bean.name);

					}
				}
			});
			
			holder.linear_info.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					
					new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您是否要删除此订台?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Only the order id is passed on; removing the row from mContentList
							// is left to whoever handles the notification.
							OrderServerDeleteListener.notifyAll(bean.orderid);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					return true;
				}
			});

			holder.btn_operate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean.type.equals("1")) {

						// Only a server order whose isConfirm is "0" is sent for confirmation; any
						// other value gets the already-confirmed toast.
						if (bean.isConfirm.equals("0")){
							AbLogUtils.i(TAG , "bean.orderid:==========" + bean.orderid);
							OrderServerConfirmListener.notifyAllConfirm(bean.orderid);
						}else {
							showToast("该订单已确认" , Toast.LENGTH_SHORT);
						}
					}
				}
			});

			// Visibility is set last and on every bind, because a recycled row may come from the
			// placeholder state.
			if (TextUtils.isEmpty(bean.uid)) {
				holder.linear_tv.setVisibility(View.GONE);
				holder.view_tip.setVisibility(View.GONE);
				holder.linear_info.setVisibility(View.GONE);
			} else {
				holder.linear_tv.setVisibility(View.GONE);
				holder.view_tip.setVisibility(View.VISIBLE);
				holder.linear_info.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	/**
	 * An empty or null url sets the default head directly. Otherwise the loader fetches the image,
	 * falls back to the same default on an empty uri or a failure, and caches it in memory and on
	 * disc.
	 */
	void setHeadImg(String url, ImageView imageView) {
		if (!TextUtils.isEmpty(url)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true).cacheOnDisc(true).build();
			mImageLoader.displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}

	/**
	 * Holds the child views of one row, looked up once when the row is inflated.
	 */
	public final class ViewHolder {
		public TextView tv_number;
		public ImageView img_head;
		public TextView tv_name;
		public ImageButton btn_phone;
		public TextView tv_seat;
		public TextView tv_people;
		public TextView tv_date;
		public TextView tv_time;
		public TextView tv_phone;
		public LinearLayout linear_tv;
		public TextView view_tip;
		public LinearLayout linear_info;
		public LinearLayout linear_contact;
		public Button btn_operate;
		public TextView tv_contact;
		public TextView tv_seat_tilte;
		public ImageView img_vip;

	}

	public void showToast(String text, int duration) {
		Toast toast = Toast.makeText(mContext, text, duration);
		// Shows the toast centred on screen rather than in the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

}
