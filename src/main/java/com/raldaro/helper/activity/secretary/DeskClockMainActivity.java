/*
 * Lists the current user's reminder alarms from the database and lets the user add, retime, switch
 * on or off, and delete them, along with a shared reminder setting. Each change is written to
 * `DatabaseHelper` first; the alarm id is then passed to the binder of `AlarmReserveService`, and
 * the list is reloaded through `initData`. The service is bound in `onCreate` and unbound in
 * `onDestroy`. `initView` must run before `initData`, because `initData` feeds the adapter that
 * `initView` creates.
 */
package com.raldaro.helper.activity.secretary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.AlarmBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.dialog.AlarmDialog;
import com.raldaro.helper.dialog.CommunicationDialog;
import com.raldaro.helper.listener.CommunicationDailogListener;
import com.raldaro.helper.service.AlarmReserveConnection;
import com.raldaro.helper.service.AlarmReserveService;
import com.raldaro.helper.utils.FrontViewToMove;
import com.raldaro.helper.utils.Utils;
import com.raldaro.helper.utils.ViewUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeskClockMainActivity extends BaseActivity{
	static final String PREFERENCES = "AlarmClock";
	private TextView tv_title,tv_left,tv_right;
	private ListView mAlarmsList;
	/**
	 * Replaced on each `initData` call by a fresh query result for the current user.
	 */
	private List<AlarmBean> beans=new ArrayList<AlarmBean>();
	private DatabaseHelper databaseHelper;
	private Button bt_remind;
	private String remind;
	private AlarmTimeAdapter adapter;
	@ViewInject(R.id.include_top) View include_top;
	private AlarmReserveConnection alarmReserveConnection;
	  /**
	   * The service binding is started before the views are built, but the binder is used only
	   * from click and save callbacks that come later.
	   */
	  @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.alarm_clock);
	        ViewUtils.inject(this);
	        MyApplication.getInstance();
	        databaseHelper=MyApplication.databaseHelper;
	        Intent serviceIntent = new Intent(mContext, AlarmReserveService.class);
	        alarmReserveConnection=new AlarmReserveConnection();
	    	remind=MyApplication.getInstance().remind;
	    	bindService(serviceIntent, alarmReserveConnection,Context.BIND_AUTO_CREATE);
	        initView();
	        initListener();
	    }
	/**
	 * Reloads alarms on every resume, so the list reflects any change made while this screen was
	 * in the background.
	 */
	@Override
		protected void onResume() {
			initData();
			super.onResume();
		}  
	/**
	 * Opens the time picker dialog and, on save, creates an enabled alarm for the current user
	 * from the returned "H:M" string.
	 */
	private void addNewAlarm(){
		final AlarmDialog aDialog=new AlarmDialog(this, R.style.gt_dialog);
		aDialog.setCommunicationDialogListener(new CommunicationDailogListener() {
			@Override
			public void SaveClickListener(String time) {
				try {
					String[] mAlarm=time.split(":");
					final AlarmBean  alarmBean=new AlarmBean();
					Random random=new Random();
					// `nextDouble` is in [0, 1), so the id falls in 0 to 89999, for example 0.5
					// gives 45000.
					alarmBean.setId((int) (random.nextDouble()*90000));
					alarmBean.setEnabled(true);
					// For "07:30", the first part gives hour 7 and the second gives minutes 30.
					alarmBean.setHour(Integer.parseInt(mAlarm[0]));
					alarmBean.setMinutes(Integer.parseInt(mAlarm[1]));
					alarmBean.setUid(Constant.getUser().uid);
					// The row is stored and the list refreshed before the service is told about
					// the new id.
					databaseHelper.save(alarmBean);
					initData();
					alarmReserveConnection.getAlarmBinder().addSecretaryAlarm(alarmBean.id);
				}catch (Exception e) {e.printStackTrace();}
				aDialog.dismiss();}
		});aDialog.show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_remind:
			showRemindDialog();
			break;
		case R.id.tv_left:this.finish();break;
		case R.id.tv_right:addNewAlarm();break;
		}
	}
	/**
	 * Edits the reminder value and keeps three copies in step: the field, the application
	 * singleton, and the "user" preferences under "a" plus the uid.
	 */
	private void showRemindDialog() {
		final CommunicationDialog cDialog=new CommunicationDialog(this, R.style.gt_dialog,Utils.formatReminder(remind));
		cDialog.setCommunicationDialogListener(new CommunicationDailogListener() {
			@Override
			public void SaveClickListener(String str) {
				remind=str;
				bt_remind.setText(Utils.formatReminder(remind));
				MyApplication.getInstance().remind=str;
				Utils.savePre(mContext, "user", "a"+Constant.getUser().uid, remind);
				cDialog.dismiss();
			}@Override
			public void CancelListener() {cDialog.dismiss();}
		});
		cDialog.show();
	}
	@Override
	protected void onDestroy() {
		// Releases the binding made in `onCreate`.
		unbindService(alarmReserveConnection);
		super.onDestroy();
	}
	@Override
	public void initData() {
		// Selects the `AlarmBean` rows whose uid column equals the logged-in user's uid.
		beans=(List<AlarmBean>) databaseHelper.findWhere(AlarmBean.class,Constant.getUser().uid, "=", "uid");
		adapter.setAlarmBeans(beans);
	}
	@Override
	public void initView() {
		tv_title=(TextView)include_top.findViewById(R.id.tv_title);
		tv_left=(TextView)include_top.findViewById(R.id.tv_left);
		tv_right=(TextView)include_top.findViewById(R.id.tv_right);
		tv_title.setText("小秘书提醒设置");
		tv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.selector_btn_back);
		tv_right.setText("添加");
		 mAlarmsList = (ListView) findViewById(R.id.alarms_list);
		 adapter= new AlarmTimeAdapter(this);
		 mAlarmsList.setAdapter(adapter);
		 bt_remind=(Button)findViewById(R.id.bt_remind);
		 // Shows the reminder value loaded in `onCreate` in its formatted form.
		 bt_remind.setText(Utils.formatReminder(remind));
	}
	@Override
	public void initListener() {
		tv_right.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		bt_remind.setOnClickListener(this);
	}
	/**
	 * Adapts the alarm list into rows with an on/off checkbox, a time label, a tappable area that
	 * edits the time and a delete button.
	 */
	private class AlarmTimeAdapter extends BaseAdapter {
		Context context;List<AlarmBean> alarmBeans=new ArrayList<AlarmBean>();
        LayoutInflater mInflater;
        
        public AlarmTimeAdapter(Context context) {
            this.context = context;
            this.mInflater=LayoutInflater.from(context);
        }
        /**
         * Swaps in the whole list and redraws; an empty list shows no rows.
         */
        public void setAlarmBeans(List<AlarmBean> alarmBeans) {
			this.alarmBeans = alarmBeans;notifyDataSetChanged();
		}

		@Override		
		public int getCount() {return alarmBeans.size();}
		@Override
		public Object getItem(int position) {return alarmBeans.get(position);}
		/**
		 * The id is just the position, not the alarm's stored id.
		 */
		@Override
		public long getItemId(int position) {return position;}

		@Override
		public View getView(int position, View convertView,final ViewGroup parent) {
			final AlarmBean alarmBean=alarmBeans.get(position);
			// A new row is inflated on every call and `convertView` is ignored, so each row gets
			// fresh listeners bound to its own alarm.
			convertView = mInflater.inflate(R.layout.alarm_time_1, null);
			final Button btn_delete=(Button)convertView.findViewById(R.id.btn_delete);
			final LinearLayout alarmLlayout=(LinearLayout)convertView.findViewById(R.id.alarmLlayout);
			final CheckBox clockOnOff = (CheckBox)convertView.findViewById(R.id.clock_onoff);  
			// The checked state is set before the listener is attached, so filling the row does
			// not trigger a database update.
			clockOnOff.setChecked(alarmBean.enabled);
            TextView timeDisplay=(TextView)convertView.findViewById(R.id.timeDisplay);  
			TextView text=(TextView)convertView.findViewById(R.id.text);        
			clockOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){    
			@Override    
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){  
				// The shared bean is changed in place, so the adapter's list shows the new state
				// on the redraw below without a reload.
				alarmBean.enabled=isChecked;
					try {
						databaseHelper.update(alarmBean);
						alarmReserveConnection.getAlarmBinder().updateSecretaryAlarm(alarmBean.id);
						notifyDataSetChanged();
					} catch (Exception e) {e.printStackTrace();}
							
					 }  
					});
			// Enabled and disabled alarms use different text styles for the time and the label.
			if (alarmBean.enabled) {
				timeDisplay.setTextAppearance(context,R.style.base_heise1);
				text.setTextAppearance(context, R.style.base_heise);
            } else {
            	timeDisplay.setTextAppearance(context,R.style.base_text1);
            	text.setTextAppearance(context, R.style.base_text);
            }
			timeDisplay.setText(alarmBean.hour+":"+alarmBean.minutes);
			// The row is not laid out yet, so the delete button is measured explicitly to get a
			// usable width for `FrontViewToMove`.
			ViewUtil.measureView(btn_delete);
			int w=btn_delete.getMeasuredWidth();
			FrontViewToMove move=new FrontViewToMove(alarmLlayout,mAlarmsList,w,context);
			btn_delete.setOnClickListener(new onclick(alarmBean,move));
			alarmLlayout.setOnClickListener(new onClickAlarm(alarmBean));
			return convertView;
		}
	}
	/**
	 * Opens the time dialog for an existing alarm and writes the new hour and minutes back to the
	 * same bean and row.
	 */
	public class onClickAlarm implements View.OnClickListener{
		AlarmBean alarm;
		public onClickAlarm(AlarmBean alarm) {
			this.alarm=alarm;}
		@Override
		public void onClick(View v) {
			final AlarmDialog aDialog=new AlarmDialog(DeskClockMainActivity.this, R.style.gt_dialog);
			aDialog.setCommunicationDialogListener(new CommunicationDailogListener() {
				@Override
				public void SaveClickListener(String time) {
					try {
						String[] mAlarm=time.split(":");
						alarm.hour=Integer.parseInt(mAlarm[0]);
						alarm.minutes=Integer.parseInt(mAlarm[1]);
						databaseHelper.update(alarm);}
					catch (Exception e) {e.printStackTrace();}
					// The service is notified and the list reloaded after the try block, whether
					// or not parsing and the update succeeded.
					alarmReserveConnection.getAlarmBinder().updateSecretaryAlarm(alarm.id);
					initData();
					aDialog.dismiss();
				}});aDialog.show();
		}
		
	}
	/**
	 * Handles the delete button of one row: it removes the row, tells the service the id is gone,
	 * and reloads the list.
	 */
	public class onclick implements View.OnClickListener{
		private AlarmBean alarm;
		private FrontViewToMove move;

		onclick(AlarmBean alarm,FrontViewToMove move){
			this.alarm=alarm;this.move=move;
		}@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.btn_delete:
					try {
						databaseHelper.delete(alarm);
						alarmReserveConnection.getAlarmBinder().removeSecretaryAlarm(alarm.id);
						initData();
					} catch (Exception e) {
						// If the delete or the service call throws, the user sees a short failure
						// toast and the list is not reloaded.
						Toast.makeText(DeskClockMainActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				
				
				break;
			}
		}
	}

}
