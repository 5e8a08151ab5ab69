/*
 * Binds OrderInfoBean orders to rows built from item_order_info_local, reusing each row through a
 * ViewHolder kept in its tag. Layout handling and contact saving follow OrderInfoAdapter, but the
 * phone field may carry several comma-separated numbers, which the call button offers in a chooser
 * dialog. Tapping a type "2" row opens PerformanLocalActivity, and the operate button asks for
 * confirmation before passing the order id to OrderLocalCancelListener, leaving mContentList
 * unchanged. A list whose only entry has an empty uid shows a single placeholder row.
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
import com.raldaro.helper.activity.mine.PerformanLocalActivity;
import com.raldaro.helper.bean.OrderInfoBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.OrderLocalCancelListener;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderInfoLocalAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	/**
	 * The caller's list is held by reference, not copied, and is read again on every getCount and
	 * getView call.
	 */
	private List<OrderInfoBean> mContentList;
	private String TAG = "OrderInfoLocalAdapter";

	public OrderInfoLocalAdapter(Context context, List<OrderInfoBean> contentList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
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
		// Positions double as ids, so an id shifts when items ahead of it are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// With no view to recycle, a fresh row is inflated without a parent and its children are
		// cached in a ViewHolder stored as the tag; recycled rows reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_info_local,
					null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.img_head = (CircleImageView) convertView
					.findViewById(R.id.img_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_phone = (ImageButton) convertView
					.findViewById(R.id.btn_phone);
			holder.tv_seat = (TextView) convertView.findViewById(R.id.tv_seat);
			holder.tv_seat_tilte = (TextView) convertView
					.findViewById(R.id.tv_seat_tilte);
			holder.tv_people = (TextView) convertView
					.findViewById(R.id.tv_people);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.btn_operate = (Button) convertView
					.findViewById(R.id.btn_operate);
			holder.linear_tv = (LinearLayout) convertView
					.findViewById(R.id.linear_tv);
			holder.linear_info = (LinearLayout) convertView
					.findViewById(R.id.linear_info);
			holder.linear_contact = (LinearLayout) convertView
					.findViewById(R.id.linear_contact);
			holder.tv_contact = (TextView) convertView
					.findViewById(R.id.tv_contact);
			holder.img_vip = (ImageView) convertView
					.findViewById(R.id.img_vip);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so that every listener below captures this position's bean, not that of a
		// later row reusing the view.
		final OrderInfoBean bean = mContentList.get(position);

		// This is the placeholder case: exactly one entry with a null or empty uid shows only
		// linear_tv. Unlike OrderInfoAdapter, this layout has no tip view to hide.
		if (mContentList.size() == 1 && TextUtils.isEmpty(bean.uid)) {
			holder.linear_tv.setVisibility(View.VISIBLE);
			holder.linear_info.setVisibility(View.GONE);
		} else {

			holder.btn_phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty or null phone does nothing. "111,222" is split by
					// DateUtils.getSplit on "," into two entries and opens the chooser, while
					// "111" dials directly.
					if (!TextUtils.isEmpty(bean.phone)) {
						String[] phones = DateUtils.getSplit(bean.phone, ",");
						if (phones.length > 1) {
							showPhoneNumsDialog(phones);
						} else {
							Utils.toneUpThePhone(mContext, bean.phone);
						}
					}
				}
			});

			// The contact listener is only set for strangers; it is cleared first, so a recycled
			// row does not keep a listener bound to the bean it showed before.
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
											.setMessage("将此号码保存到助手电话簿？")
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
															// regardless of its result, and the label only
															// updates on the next bind.
															bean.isSaveContact = 1;

															// A contact id of 6000 is treated as failure and
															// shows the permission hint; any other id counts as
															// success.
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

			// Only the first number is displayed, so "111,222" shows 111. When phone is empty, the
			// text view is left as it is.
			if (!TextUtils.isEmpty(bean.phone)) {
				String[] phones = DateUtils.getSplit(bean.phone, ",");
				holder.tv_phone.setText(phones[0]);
			}
			holder.tv_number.setText((position + 1) + "");
			setHeadImg(bean.url, holder.img_head);
			holder.tv_name.setText(bean.name);
			// Prepending "" turns a null field into the text "null", which isEmpty treats as
			// non-empty. Here, only a field holding the empty string falls through to the next
			// check.
			String mSeat = "" + bean.seat;
			String mRoom = "" + bean.room;
			String mDisperse = "" + bean.santai;
			// The priority is room first, then seat, then santai; the final else shows the seat
			// title with seat's value.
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

			holder.linear_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only type "2" opens PerformanLocalActivity. It passes the bean under
					// orderInfoBean and also the type "2" extra.
					if (bean.type.equals("2")) {

						Intent mIntent = new Intent(mContext,
								PerformanLocalActivity.class);
						mIntent.putExtra("orderInfoBean", bean);
						mIntent.putExtra("type", "2");
						mContext.startActivity(mIntent);
					}
				}
			});

			// In this layout, the operate button is the delete action and always asks for
			// confirmation first.
			holder.btn_operate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage("您是否要删除此订台?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Only the order id is handed to OrderLocalCancelListener; the
									// list is not touched here.
									OrderLocalCancelListener
											.notifyCancle(bean.orderid);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				}
			});

			// Visibility is set on every bind, because a recycled row may come from the
			// placeholder state.
			if (TextUtils.isEmpty(bean.uid)) {
				holder.linear_tv.setVisibility(View.GONE);
				holder.linear_info.setVisibility(View.GONE);
			} else {
				holder.linear_tv.setVisibility(View.GONE);
				holder.linear_info.setVisibility(View.VISIBLE);
			}

		}
		return convertView;
	}

	/**
	 * An empty or null url sets the default head directly. Otherwise the loader shows the image,
	 * using the default on an empty uri or a failure, and caches it in memory and on disc.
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
	 * Holds the child views of one row, looked up once at inflation.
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

	/**
	 * Lists the given numbers, and choosing entry which dials phoneNums[which]; for example, the
	 * second entry dials the second number. Touching outside the dialog closes it without dialing.
	 */
	private void showPhoneNumsDialog(final String[] phoneNums) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择要拨打的号码");
		builder.setItems(phoneNums, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.toneUpThePhone(mContext, phoneNums[which]);
				dialog.dismiss();
			}
		});
		AlertDialog mDialog = builder.create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();

	}
}
