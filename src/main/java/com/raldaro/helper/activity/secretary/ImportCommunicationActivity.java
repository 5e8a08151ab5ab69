/*
 * Lets the user pick phone contacts under three tabs and import the selected ones as reminder
 * contacts. `initFragment` creates the three tab fragments, and `changeFrament` swaps the visible
 * one in a single container by hiding the current fragment and adding or showing the target.
 * `currentFragment` records which fragment is visible. The confirm button reads the selection held
 * by the "notbirthday" fragment, saves it as `ContactBean` rows, and notifies `ContactListener`.
 */
package com.raldaro.helper.activity.secretary;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.ContactBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.db.DatabaseHelper;
import com.raldaro.helper.fragment.secretary.ExistSecretaryFragment;
import com.raldaro.helper.fragment.secretary.HavebirthdayFragment;
import com.raldaro.helper.fragment.secretary.NotbirthdayFragment;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.listener.ContactListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ImportCommunicationActivity extends BaseActivity{
	private TextView tv_title,tv_left,tv_right,notbirthdayTv,havebirthdayTv,existSecretaryTv ;  
	@ViewInject(R.id.include_top) View include_top;
	private Fragment notbirthdayFragment,havebirthdayFragment,currentFragment,existSecretaryFragment;
	public List<ContactBean> contactBeans;
	private MyApplication myApplication;
	private TextView nodate;
	private DatabaseHelper databaseHelper;
	private FragmentTransaction ft;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_maillist);
		ViewUtils.inject(this);
		MyApplication.getInstance();
		databaseHelper=MyApplication.databaseHelper;
		// Fragments must exist before `changeFrament` is called at the end of `onCreate`.
		initFragment();
		initData();
		initView();
		initListener();
		myApplication=MyApplication.getInstance();
		// `currentFragment` starts as the "notbirthday" fragment, so this first call adds that
		// fragment hidden and adds the "havebirthday" fragment shown.
		changeFrament(currentFragment, havebirthdayFragment);
		havebirthdayTv.setBackgroundResource(R.color.tab_btn);
		havebirthdayTv.setTextAppearance(mContext, R.style.white_text);
	}
	/**
	 * Only missing fragments are created, so repeated calls from tab clicks keep the existing
	 * instances and any selection they hold.
	 */
	private void initFragment() {
		if (notbirthdayFragment==null) {
			notbirthdayFragment=new NotbirthdayFragment();
		}
		if (havebirthdayFragment==null) {
			havebirthdayFragment=new HavebirthdayFragment();
		}
		if (existSecretaryFragment==null) {
			existSecretaryFragment=new ExistSecretaryFragment();
		}
		if (currentFragment==null) {
			currentFragment=notbirthdayFragment;
		}
		
		
	}
	@Override
	public void initData() {
		
		
	}
	@Override
	public void initView() {
		notbirthdayTv=(TextView)findViewById(R.id.tab_notbirthday);
		havebirthdayTv=(TextView)findViewById(R.id.tab_havebirthday);
		existSecretaryTv=(TextView)findViewById(R.id.tab_exist);
		tv_title=(TextView)include_top.findViewById(R.id.tv_title);
		tv_left=(TextView)include_top.findViewById(R.id.tv_left);
		tv_right=(TextView)include_top.findViewById(R.id.tv_right);
		tv_title.setText("通讯录导入");
		tv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_left.setBackgroundResource(R.drawable.selector_btn_back);
		tv_right.setText("确认");
	}
	@Override
	public void initListener() {
		tv_right.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		notbirthdayTv.setOnClickListener(this);
		havebirthdayTv.setOnClickListener(this);
		existSecretaryTv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab switches fragments and then highlights its own label while resetting the other
		// two to the plain style.
		case R.id.tab_havebirthday:
			initFragment();
			changeFrament(currentFragment, havebirthdayFragment);
			havebirthdayTv.setTextAppearance(mContext, R.style.white_text);
			havebirthdayTv.setBackgroundResource(R.color.tab_btn);
			notbirthdayTv.setBackgroundResource(R.color.white);
			notbirthdayTv.setTextAppearance(mContext, R.style.base_word);
			existSecretaryTv.setBackgroundResource(R.color.white);
			existSecretaryTv.setTextAppearance(mContext, R.style.base_word);
			break;
		case R.id.tab_notbirthday:
			initFragment();
			changeFrament(currentFragment, notbirthdayFragment);
			notbirthdayTv.setTextAppearance(mContext, R.style.white_text);
			notbirthdayTv.setBackgroundResource(R.color.tab_btn);
			havebirthdayTv.setBackgroundResource(R.color.white);
			havebirthdayTv.setTextAppearance(mContext, R.style.base_word);
			existSecretaryTv.setBackgroundResource(R.color.white);
			existSecretaryTv.setTextAppearance(mContext, R.style.base_word);
			break;
		case R.id.tab_exist:
			initFragment();
			changeFrament(currentFragment, existSecretaryFragment);
			existSecretaryTv.setTextAppearance(mContext, R.style.white_text);
			existSecretaryTv.setBackgroundResource(R.color.tab_btn);
			havebirthdayTv.setBackgroundResource(R.color.white);
			havebirthdayTv.setTextAppearance(mContext, R.style.base_word);
			notbirthdayTv.setBackgroundResource(R.color.white);
			notbirthdayTv.setTextAppearance(mContext, R.style.base_word);
			break;
		case R.id.tv_left:
			this.finish();break;
		case R.id.tv_right:
			// Non-cancelable progress dialog shown while the selected contacts are saved.
			ProgressDialog dialog=ProgressDialog.show(ImportCommunicationActivity.this, "提示", "请稍后", false, false);	
			try {	
				// Ids count down from the current time, one per contact; for example, three
				// contacts at time 1000 get "1000", "999" and "998", so ids stay distinct within
				// one import.
				long nextId=System.currentTimeMillis();
				List<ContactBean> beans = new ArrayList<ContactBean>();
				// The cast holds because `initFragment` always stores a `NotbirthdayFragment` in
				// this field.
				for (SystemContactBean contact: ((NotbirthdayFragment)notbirthdayFragment).selContactBeans) {
					ContactBean bean = new ContactBean();
					bean.setDesplayName(contact.getDesplayName());
					bean.setPhoneNum(contact.getPhoneNum());
					beans.add(bean);
					bean.setId(String.valueOf(nextId--));
					bean.setUserid(Integer.parseInt(Constant.getUser().uid));
					// Each imported contact takes the reminder value currently held by the
					// application singleton, with type 1 and state 2.
					bean.setRemindDays(MyApplication.getInstance().remind);
					bean.setType(1);
					bean.setState(2);
				}
				// All rows go in one save call, and listeners are notified only after it returns.
				databaseHelper.saveAll(beans);
				ContactListener.notifyAllData();
				((NotbirthdayFragment)notbirthdayFragment).selContactBeans.clear();
				dialog.dismiss();
			} catch (DbException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
			break;
		}
	}
	/**
	 * Does nothing if either fragment is null; otherwise it does everything in one transaction.
	 */
	public void changeFrament(Fragment fragment,Fragment tofragment){
		if (fragment==null||tofragment==null) {
			return;
		}
		ft=getSupportFragmentManager().beginTransaction();
		// If the outgoing fragment was never added, it is added here so that the `hide` below
		// applies to it.
		if (!fragment.isAdded()) {  
			ft.add(R.id.rl_fgmanager, fragment);}
		if (!tofragment.isAdded()) { 
			// `commitAllowingStateLoss` lets the switch commit even after the activity's state has
			// been saved.
			ft.hide(fragment).add(R.id.rl_fgmanager, tofragment).commitAllowingStateLoss();
		} else {
			ft.hide(fragment).show(tofragment).commitAllowingStateLoss();
		}currentFragment=tofragment;
	}
}
