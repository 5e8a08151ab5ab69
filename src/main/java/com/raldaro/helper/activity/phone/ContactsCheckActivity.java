/*
 * Shows one contact read-only, reusing the add-contact layout with every field made non-focusable
 * and the add and save buttons hidden. initData takes the contact and its two card image URLs from
 * the intent, and initView copies the non-empty fields into a VCardBean that resetViews clears,
 * refills and expands into extra phone rows. A two-page ViewPager shows the front and back card
 * images, and tapping a page or the head image opens BrowsePicActivity with a list of images. The
 * edit action starts AddContactsActivity, and a result code of 20 replaces the contact and reruns
 * initView.
 */
package com.raldaro.helper.activity.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.activity.mine.BrowsePicActivity;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.bean.VCardBean;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactsCheckActivity extends BaseActivity{
	/**
	 * The contact on screen, read by initView, onClick and the head browser; replaced when the
	 * edit screen returns a new bean.
	 */
	private SystemContactBean myContactBean;
	@ViewInject(R.id.viewPager)  private ViewPager viewPager; //对应的viewPager
	private PagerAdapter adapter; //viewpager适配器
	@ViewInject(R.id.viewGroup)  private ViewGroup viewGroup; //圆点的容器
	@ViewInject(R.id.img_tip1)  private ImageView img_tip1;
	@ViewInject(R.id.img_tip2)  private ImageView img_tip2;
	/**
	 * Set by instantiateItem from page 0's img_full view; null until the pager builds that page.
	 */
	private ImageView img_full_front;
	private ImageView img_full_back;
	/**
	 * Front and back card URLs; an empty one makes its page show a default drawable in img_center
	 * and ignore taps.
	 */
	private String cardUrl1, cardUrl2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		ViewUtils.inject(this);
		initData();
		initView();
		initListener();
		initCardViewPaper();
	}

	@Override
	public void initData() {
		// The contact arrives as a Serializable extra under "bean".
		myContactBean= (SystemContactBean) getIntent().getSerializableExtra("bean");
		myContactBean.print();
		if(myContactBean!=null){
			cardUrl1 = myContactBean.getCardUrl1();
			cardUrl2 = myContactBean.getCardUrl2();
		}else{
			showToast("没有此联系人", 0);
			finish();
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is tested, not the request code; the edited contact comes back under
		// "newBean". Pages the pager has already built keep their card images, since cardUrl1 and
		// cardUrl2 are only read inside instantiateItem.
		if(20==resultCode){
			AbLogUtils.i(TAG, "onActivityResult");
			myContactBean= (SystemContactBean) data.getSerializableExtra("newBean");
			myContactBean.print();
			if(myContactBean!=null){
				cardUrl1 = myContactBean.getCardUrl1();
				cardUrl2 = myContactBean.getCardUrl2();
			}else{
				showToast("没有此联系人", 0);
				finish();
			}
			initView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void initView() {
		// Header views are looked up inside include_head rather than injected, and are looked up
		// again on every call.
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);
		tv_right.setText("修改");
		tv_title.setText("查看联系人");
		tv_right.setVisibility(View.VISIBLE);
		// The screen is view-only, so adding phones and saving are hidden.
		btn_add_phone.setVisibility(View.GONE);
		btn_save.setVisibility(View.GONE);
		// Only non-empty fields are copied, so resetViews, which uses the same emptiness test,
		// leaves those views blank.
		VCardBean vCardBean = new VCardBean();
		if(!TextUtils.isEmpty(myContactBean.getDesplayName())){
			vCardBean.setName(myContactBean.getDesplayName());
		}
		if(!TextUtils.isEmpty(myContactBean.getPhoneNum())){
			vCardBean.setPhone(myContactBean.getPhoneNum());
		}
		if(!TextUtils.isEmpty(myContactBean.getMail())){
			vCardBean.setMail(myContactBean.getMail());
		}
		if(!TextUtils.isEmpty(myContactBean.getDepartment())){
			vCardBean.setDepartment(myContactBean.getDepartment());
		}
		if(!TextUtils.isEmpty(myContactBean.getCompany())){
			vCardBean.setCompany(myContactBean.getCompany());
		}
		if(!TextUtils.isEmpty(myContactBean.getAddress())){
			vCardBean.setAddress(myContactBean.getAddress());
		}
		if(!TextUtils.isEmpty(myContactBean.getWebsite())){
			vCardBean.setWebsite(myContactBean.getWebsite());
		}
		resetViews(vCardBean);
		// Without a photo URL the head view is left as it was.
		if(!TextUtils.isEmpty(myContactBean.getPicPhoto())){
			setImg(myContactBean.getPicPhoto(), img_head, mImageLoader);
		}
	}

	@Override
	public void initListener() {
		// All three clicks go to onClick.
		layout_back.setOnClickListener(this);
		img_head.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}
	
	@ViewInject(R.id.include_head) private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title;
	private TextView tv_right;
	
	@ViewInject(R.id.relative_top) private RelativeLayout relative_top;
	@ViewInject(R.id.tv_name) private TextView tv_name;
	@ViewInject(R.id.tv_company) private TextView tv_company;
	@ViewInject(R.id.tv_department) private TextView tv_department;
	@ViewInject(R.id.img_head) private CircleImageView img_head;
	
	@ViewInject(R.id.et_name) private EditText et_name;
	@ViewInject(R.id.et_phone) private EditText et_phone;
	@ViewInject(R.id.et_company) private EditText et_company;
	@ViewInject(R.id.et_department) private EditText et_department;
	@ViewInject(R.id.et_website) private EditText et_website;
	@ViewInject(R.id.et_mail) private EditText et_mail;
	@ViewInject(R.id.et_address) private EditText et_address;
	
	@ViewInject(R.id.linear_add_phone)  private LinearLayout linear_add_phone;
	@ViewInject(R.id.btn_add_phone) private Button btn_add_phone;
	
	@ViewInject(R.id.linear_content) private LinearLayout linear_content;
	@ViewInject(R.id.btn_save) private Button btn_save; //保存
	
	void backButtonClick(){
		finish();
	}
	
	private void setImg(String url,ImageView imageView,ImageLoader imageLoader){
		if(!TextUtils.isEmpty(url)){
			DisplayImageOptions options =new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.icon_head_default)
			.showImageOnFail(R.drawable.icon_head_default)
			.cacheInMemory(true).build();
			imageLoader.displayImage(url, imageView,options);
		}else{
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}
	/**
	 * EditTexts of the extra phone rows; phoneViewList holds their row views so resetViews can
	 * remove exactly the rows it added.
	 */
	private List<EditText> phoneList = new ArrayList<EditText>(); 
	private List<View> phoneViewList = new ArrayList<View>(); 
	private void resetViews(VCardBean vCardBean){
		//先清空
		this.et_name.setText("");
		this.et_address.setText("");
		this.et_company.setText("");
		this.et_department.setText("");
		this.et_mail.setText("");
		this.et_website.setText("");
		this.et_phone.setText("");
		this.tv_name.setText("");
		this.tv_company.setText("");
		this.tv_department.setText("");
		//设置空的hint
		this.et_name.setHint(null);
		this.et_address.setHint(null);
		this.et_company.setHint(null);
		this.et_department.setHint(null);
		this.et_mail.setHint(null);
		this.et_website.setHint(null);
		this.et_phone.setHint(null);
		
		//清空 add号码
		for(int i=0;i<phoneViewList.size();i++){
			linear_add_phone.removeView(phoneViewList.get(i));
		}
		phoneViewList.clear();
		phoneList.clear();
		if(!TextUtils.isEmpty(vCardBean.getName())){
			// Values are trimmed and get one trailing space.
			this.et_name.setText(vCardBean.getName().trim()+" ");
			this.tv_name.setText(vCardBean.getName().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getAddress())){
			this.et_address.setText(vCardBean.getAddress().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getCompany())){
			this.et_company.setText(vCardBean.getCompany().trim()+" ");
			this.tv_company.setText(vCardBean.getCompany().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getDepartment())){
			this.et_department.setText(vCardBean.getDepartment().trim()+" ");
			this.tv_department.setText(vCardBean.getDepartment().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getWebsite())){
			this.et_website.setText(vCardBean.getWebsite().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getMail())){
			this.et_mail.setText(vCardBean.getMail().trim()+" ");
		}
		// Turning focus off keeps the fields from being edited.
		this.et_name.setFocusable(false);
		this.et_address.setFocusable(false);
		this.et_company.setFocusable(false);
		this.et_department.setFocusable(false);
		this.et_website.setFocusable(false);
		this.et_mail.setFocusable(false);
		this.et_phone.setFocusable(false);
		if(!TextUtils.isEmpty(vCardBean.getPhone())){
			// Phones are comma-separated: "111,222,333" puts 111 in et_phone and adds two rows for
			// 222 and 333. An inner empty entry, as in "111,,222", gives an empty row.
			String[] phones = vCardBean.getPhone().split(",");
			for(int i=0;i<phones.length;i++){
				if(i==0){
					this.et_phone.setText(phones[i]);
				}else{
					View view = LayoutInflater.from(this).inflate(R.layout.item_phone_add_phone, null);
					EditText et_new_phone = (EditText) view.findViewById(R.id.et_new_phone);
					et_new_phone.setFocusable(false);
					et_new_phone.setText(phones[i]);
					Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
					// Rows are display-only, so their delete button is hidden.
					btn_delete.setVisibility(View.GONE);
					phoneList.add(et_new_phone);
					linear_add_phone.addView(view);
					phoneViewList.add(view);
				}
			}
		}
	}
	
	//////////////////////////名片切换滚屏///////////////////////////
	private void initCardViewPaper(){
		//将要显示的view放进viewPager中
		//分别对两个view的控件进行处理
		LayoutInflater mInflater=LayoutInflater.from(this);
		// Both pages come from the same layout, so each has its own img_full and img_center.
		View tab1 =mInflater.inflate(R.layout.item_card_tab, null);
		View tab2 =mInflater.inflate(R.layout.item_card_tab, null);
		views.add(tab1);
		views.add(tab2);
		
		/**
		 * 设置适配器
		 */
		adapter=new PagerAdapter(){
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view is only detached; it stays in views, so instantiateItem adds the same
				// object again later.
				container.removeView(views.get(position));
			}
			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View view =views.get(position);
				if(position==0){
					img_full_front = (ImageView) view.findViewById(R.id.img_full);
				}else if(position==1){
					img_full_back = (ImageView) view.findViewById(R.id.img_full);
				}
				ImageView img_center = (ImageView) view.findViewById(R.id.img_center);
				
				String defaultUri1 = "drawable://" + R.drawable.icon_phone_card_front;
				String defaultUri2 = "drawable://" + R.drawable.icon_phone_card_back;
				// A missing URL puts the default front or back drawable into img_center; a present
				// URL loads into img_full.
				if(position==0){
					if(TextUtils.isEmpty(cardUrl1)){
						setImg(defaultUri1, img_center, mImageLoader);
					}else{
						setImg(cardUrl1, img_full_front, mImageLoader);
					}
				}else if(position==1){
					if(TextUtils.isEmpty(cardUrl2)){
						setImg(defaultUri2, img_center, mImageLoader);
					}else{
						setImg(cardUrl2, img_full_back, mImageLoader);
					}
				}
				// The listener is attached again on each instantiation, with the page position
				// captured.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AbLogUtils.i(TAG, "position=="+":"+position);
						notifyBrowse(position);
					}
				});
				container.addView(view);
				return view;
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page is keyed by its own View, which instantiateItem returns.
				return arg0==arg1;
			}
			@Override
			public int getCount() {
				return views.size();
			}
		};
		viewPager.setAdapter(adapter);
		// getCurrentItem is read instead of the callback's position; 0 and 1 both go to
		// setImageBackground, and other values are ignored.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int selectItems=viewPager.getCurrentItem();
				switch(selectItems){
				case 0:
					setImageBackground(selectItems);
					break;
				case 1:
					setImageBackground(selectItems);
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	//切换圆点背景
	private void setImageBackground(int selectItems){
		// 0 highlights the first dot; any other value highlights the second.
		if(selectItems==0){
			img_tip1.setBackgroundResource(R.drawable.page_indicator_focused);
			img_tip2.setBackgroundResource(R.drawable.page_indicator_unfocused);
		}else{
			img_tip1.setBackgroundResource(R.drawable.page_indicator_unfocused);
			img_tip2.setBackgroundResource(R.drawable.page_indicator_focused);
		}
	}
	/**
	 * The two card pages the adapter indexes; its size is getCount.
	 */
	private List<View> views =new ArrayList<View>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back: // 返回
			backButtonClick();
			break;
		case R.id.tv_right: // 修改
			// Mode 2 and the current bean go to the edit screen; onActivityResult reacts to result
			// code 20, not to this request code.
			Intent mIntent = new Intent(mContext,AddContactsActivity.class);
			mIntent.putExtra("browerType", 2);
			mIntent.putExtra("bean", myContactBean);
			startActivityForResult(mIntent, 20);
			break;
		case R.id.img_head: //查看大图
			// Tapping the head does nothing when there is no photo.
			if(!TextUtils.isEmpty(myContactBean.getPicPhoto())){
				browseHead(myContactBean.getPicPhoto());
			}
			break;
		}
	}
	/**
	 * Wraps the single path in a one-element list and opens it at index 0.
	 */
	void browseHead(String path){
		Intent mIntent = new Intent(this,BrowsePicActivity.class);
		Bundle bundle = new Bundle();
		ArrayList<MyPhotoAlbumBean> mInfoPicList = new ArrayList<MyPhotoAlbumBean>();
		mInfoPicList.clear();
		MyPhotoAlbumBean bean = new MyPhotoAlbumBean();
		bean.id = "123";
		bean.img = path;
		mInfoPicList.add(bean);
		bundle.putSerializable("list", mInfoPicList);
		mIntent.putExtra("position", 0);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}
	public  void notifyBrowse(int position){
		// Nothing opens if neither card has a URL or the tapped page has none.
		if(TextUtils.isEmpty(cardUrl1)&&TextUtils.isEmpty(cardUrl2)){
			return;
		}else{
			if(position==0&&TextUtils.isEmpty(cardUrl1)){
				return;
			}
			if(position==1&&TextUtils.isEmpty(cardUrl2)){
				return;
			}
		}
		
		// The list holds only the URLs that are present, front first.
		ArrayList<MyPhotoAlbumBean> list = new ArrayList<MyPhotoAlbumBean>();
		if(!TextUtils.isEmpty(cardUrl1)){
			MyPhotoAlbumBean bean = new MyPhotoAlbumBean();
			bean.id = "123";
			bean.img = cardUrl1;
			list.add(bean);
		}
		if(!TextUtils.isEmpty(cardUrl2)){
			MyPhotoAlbumBean bean = new MyPhotoAlbumBean();
			bean.id = "123";
			bean.img = cardUrl2;
			list.add(bean);
		}
		Intent mIntent = new Intent(this,BrowsePicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", list);
		// With both URLs, list index equals page position. With one, the list has one entry, so
		// index 0 is used: only cardUrl2 set and page 1 tapped gives [cardUrl2] at 0.
		if(!TextUtils.isEmpty(cardUrl1)&&!TextUtils.isEmpty(cardUrl2)){
			mIntent.putExtra("position", position);
		}else{
			mIntent.putExtra("position", 0);
		}
		mIntent.putExtras(bundle);
		startActivity(mIntent);
	}
}
