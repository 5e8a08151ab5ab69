/*
 * Shows the call history for one phone number. onCreate reads a CallLogBean from the intent extra
 * "calllog", and initData shows its name and number. initData then queries the system call log for
 * rows with that number, turns each row into a CallLogBean and hands the list to
 * CallLogdaitelAdapter for the ListView. The back control finishes the screen, and the call button
 * dials the same number through Utils.toneUpThePhone.
 */
package com.raldaro.helper.activity.phone;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.CallLogdaitelAdapter;
import com.raldaro.helper.bean.CallLogBean;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogDaitelActivity extends BaseActivity {
	@ViewInject(R.id.include_top)
	View include_top;
	private TextView tv_title, tv_left;
	@ViewInject(R.id.call)
	private ImageView call;
	@ViewInject(R.id.phonenum)
	private TextView phonenum;
	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.headpic)
	private ImageView headpic;

	private DatabaseHelper databaseHelper;
	private CallLogdaitelAdapter callLogdaitelAdapter;
	@ViewInject(R.id.callLogList)
	private ListView callLogList;
	private CallLogBean callLogBean;
	private List<CallLogBean> contactBeans = new ArrayList<CallLogBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllogdaitel);
		// The extra must be present, because initData and onClick both dereference callLogBean
		// without a null check.
		callLogBean = (CallLogBean) getIntent().getSerializableExtra("calllog");

		// Injection must follow setContentView so the annotated views resolve from this layout. It
		// must also precede initView and initListener, which use include_top and call.
		ViewUtils.inject(this);
		initView();
		initListener();
		initData();
	}

	@Override
	public void initData() {
		// A null name and an empty name both leave the name view blank instead of showing text.
		if (callLogBean.getName() != null && !callLogBean.getName().equals("")) {
			name.setText(callLogBean.getName());
		} else {
			name.setText("");
		}
		phonenum.setText(callLogBean.getPhonenum());
		// Cleared first so that running initData again does not append duplicate rows to the list
		// the adapter shows.
		contactBeans.clear();
		// Rows match only when NUMBER is exactly equal to the stored number string, so the same
		// number written another way is not listed.
		Cursor cursor = mContext.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				null,
				CallLog.Calls.NUMBER + "=?",
				new String[] { String.valueOf(callLogBean.getPhonenum()) },
				null);
		if (cursor.moveToFirst()) {
			do {
				CallLogBean callLogBean = new CallLogBean();
				cursor.getString(cursor
						.getColumnIndex(CallLog.Calls.NUMBER));
				String type;
				{
					// Maps the platform call type to the codes given to the adapter: incoming
					// becomes 1, outgoing 2, missed 3, and any other type 4.
					switch (Integer.parseInt(cursor.getString(cursor
							.getColumnIndex(CallLog.Calls.TYPE)))) {
					case CallLog.Calls.INCOMING_TYPE:
						type = "1";
						break;

					case CallLog.Calls.OUTGOING_TYPE:
						type = "2";
						break;

					case CallLog.Calls.MISSED_TYPE:
						type = "3";
						break;
					default:
						type = "4";
						break;

					}
				}

				/* 格式化日期 */
				SimpleDateFormat sfd = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// DATE holds milliseconds since the epoch; it is shown in the device's time zone
				// to the second.
				Date date = new Date(Long.parseLong(cursor.getString(cursor
						.getColumnIndexOrThrow(CallLog.Calls.DATE))));
				String time = sfd.format(date);
				/* 取得姓名 */
				String name = cursor.getString(cursor
						.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
				/* 时长 */
				String duration = cursor.getString(cursor
						.getColumnIndexOrThrow(CallLog.Calls.DURATION));
				callLogBean.setName(name);
				callLogBean.setDuration(duration);
				callLogBean.setTime(time);
				callLogBean.setType(type);
				contactBeans.add(callLogBean);
			} while (cursor.moveToNext());
			// The adapter is created and attached only when the cursor had at least one row, so
			// with no matching calls the list gets no adapter and stays empty.
			callLogdaitelAdapter = new CallLogdaitelAdapter(mContext,
					contactBeans);
			callLogList.setAdapter(callLogdaitelAdapter);
		}

	}

	@Override
	public void initView() {
		tv_title = (TextView) include_top.findViewById(R.id.tv_title);
		tv_left = (TextView) include_top.findViewById(R.id.tv_left);
		tv_title.setText("通话详情");
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.selector_btn_back);

	}

	@Override
	public void initListener() {
		tv_left.setOnClickListener(this);
		call.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			finish();
			break;
		case R.id.call:
			Utils.toneUpThePhone(CallLogDaitelActivity.this,
					callLogBean.getPhonenum());
			break;
		default:
			break;
		}
	}

}
