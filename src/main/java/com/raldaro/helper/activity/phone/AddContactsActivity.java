/*
 * Builds a screen for adding a new phone contact or editing an existing one, with fields filled by
 * hand or from a scanned business card. Two worker threads pass their results to the UI thread
 * through two Handlers, using the shared fields tempcardUrl and vCardData. A card photo is
 * compressed first, then uploaded to a remote recognition service, which returns vCard text
 * followed by the card image. Only the front side's vCard fills the form through parseText and
 * resetViews. Saving collects the fields into a SystemContactBean, writes it to the system
 * contacts through myAppUtils, and returns it to the caller with result code 20.
 */
package com.raldaro.helper.activity.phone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.bean.SystemContactBean;
import com.raldaro.helper.bean.VCardBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.BitmapUtils;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.GetPhotoFromAlbum;
import com.raldaro.helper.utils.PhotoCallBack;
import com.raldaro.helper.view.CircleImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 更改联系人模板  1 添加联系人  2 修改联系人
 */
public class AddContactsActivity extends BaseActivity implements PhotoCallBack{

	@ViewInject(R.id.include_head)
	private View include_head;
	private RelativeLayout layout_back;
	private TextView tv_title,tv_right;
	
	@ViewInject(R.id.img_head)
	private CircleImageView img_head;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.btn_add_phone)
	private Button btn_add_phone;
	@ViewInject(R.id.linear_add_phone)
	private LinearLayout linear_add_phone;
	@ViewInject(R.id.et_mail)
	private EditText et_mail;
	@ViewInject(R.id.et_department)
	private EditText et_department;
	@ViewInject(R.id.et_company)
	private EditText et_company;
	@ViewInject(R.id.et_website)
	private EditText et_website;
	@ViewInject(R.id.et_address)
	private EditText et_address;
	
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	@ViewInject(R.id.relative_top)
	private RelativeLayout relative_top;
	@ViewInject(R.id.linear_content)
	private LinearLayout linear_content;
	
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_department)
	private TextView tv_department;
	@ViewInject(R.id.tv_company)
	private TextView tv_company;
	
	@ViewInject(R.id.img_tip1)
	private ImageView img_tip1;
	@ViewInject(R.id.img_tip2)
	private ImageView img_tip2;
	@ViewInject(R.id.viewPager)
	private ViewPager viewPager;
	@ViewInject(R.id.viewGroup)
	private ViewGroup viewGroup;
	
	/**
	 * Read from the "browerType" extra: 1 sets up an empty form for adding, 2 loads the "bean"
	 * extra for editing; other values leave the title and form unset.
	 */
	private int browerType;
	/**
	 * When the "addType" extra is 1, onCreate opens the front-card photo chooser as soon as the
	 * screen is built.
	 */
	private int addType = 0;//普通添加
	
	private SystemContactBean myContactBean;
	
	private long exitTime = 0;
	private ImageView img_full_front , img_full_back;
	/**
	 * Holds the two card pages (front at index 0, back at index 1) that the pager adapter shows.
	 */
	private List<View> views = new ArrayList<View>();
	private PagerAdapter adapter;
	
	/**
	 * Each extra phone EditText added by addPhoneButtonClick or resetViews; saveButtonClick reads
	 * numbers from this list, not from the row views.
	 */
	private List<EditText> phoneList = new ArrayList<EditText>();
	/**
	 * Row views for the extra phone numbers; resetViews removes these from linear_add_phone before
	 * it refills the form.
	 */
	private List<View> phoneViewList = new ArrayList<View>();
	
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	
	/**
	 * Set by recognizeCard to the file that receives the returned card image, and cleared by
	 * getCardHander once getCardSuccess has used it.
	 */
	private String outPath = "";
	private ProgressDialog progressDialog = null;
	/**
	 * Records which image the current photo flow is for: 1 is the card front, 2 the card back, 3
	 * the contact's head image.
	 */
	private int cameraState;
	private String cardUrl1 , cardUrl2;
	private File tempFile;
	/**
	 * Step counter for the head-image flow: ChosePhoto resets it to 0, it rises by one when
	 * GetPhotoFromAlbum.ChooseWay starts and again after each album result; Success applies the
	 * image only when it equals 2.
	 */
	private int crop ;
	private int cropType;
	
	private String beforeName,beforePhone,beforeHeadUrl;
	/**
	 * Written by the upload thread before it signals getCardHander, and read and then cleared on
	 * the UI thread.
	 */
	private String vCardData;
	private int contactID;
	
	/**
	 * Path of the compressed card image, or empty when compression failed; BmpCompressHander uses
	 * that emptiness to choose between recognition and an error toast.
	 */
	private String tempcardUrl;
	/**
	 * Injects the annotated views before any init step uses them. initData can finish the activity
	 * when editing has no bean, so the isFinishing check stops initView from reading a null
	 * contact.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contacts);
		ViewUtils.inject(this);
		
		initData();
		if(isFinishing()) return;
		initView();
		initListener();
		initCardViewPaper();
		
		if(addType == 1)
		{
			cameraState = 1;
			ChosePhoto();
		}
	}

	/**
	 * Every path starts from a fresh empty bean. For editing, the bean from the intent replaces
	 * it, and the card URLs and the earlier name, phone and head URL are copied out. A missing
	 * bean shows a toast and finishes the activity.
	 */
	@Override
	public void initData() {
		myContactBean = new SystemContactBean();
		Intent mIntent = getIntent();
		browerType = mIntent.getIntExtra("browerType", 0);
		addType = mIntent.getIntExtra("addType", 0);
		
		if(browerType == 2)
		{
			myContactBean = (SystemContactBean)mIntent.getSerializableExtra("bean");
			AbLogUtils.i(TAG, "读取联系人");
			if(myContactBean != null)
			{
				myContactBean.print();
				cardUrl1 = myContactBean.getCardUrl1();
				cardUrl2 = myContactBean.getCardUrl2();
				
				beforeHeadUrl = myContactBean.getPicPhoto();
				beforeName = myContactBean.getDesplayName();
				beforePhone = myContactBean.getPhoneNum();
			}else{
				showToast("没有此联系人", 0);
				finish();
			}
		}
	}

	/**
	 * The header's right text is the save action. The title and the form filling depend on
	 * browerType, so initData must run first.
	 */
	@Override
	public void initView() {
		layout_back = (RelativeLayout) include_head.findViewById(R.id.layout_back);
		tv_title = (TextView) include_head.findViewById(R.id.tv_title);
		tv_right = (TextView) include_head.findViewById(R.id.tv_right);
		
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("保存");
		
		if(browerType == 1)
		{
			initAddContacts();
			tv_title.setText("添加联系人");
		}else if(browerType == 2)
		{
			initModifyContacts();
			tv_title.setText("修改联系人");
		}
	}

	/**
	 * The three text watchers copy the trimmed name, department and company into the card preview
	 * labels after each edit, keeping the preview in step with the form.
	 */
	@Override
	public void initListener() {
		layout_back.setOnClickListener(this);
		btn_add_phone.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		img_head.setOnClickListener(this);
		
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				tv_name.setText(""+et_name.getText().toString().trim());
			}
		});
		
		et_department.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				tv_department.setText(""+et_department.getText().toString().trim());
			}
		});
		
		et_company.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				tv_company.setText(""+et_company.getText().toString().trim());
			}
		});
	}
	
	/**
	 * Back is handled by the discard-confirmation dialog instead of closing directly; returning
	 * false after showing it means the default back handling is not run from here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			backButtonClick();
			return false;
		}
		else 
			return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 返回按钮点击
	 */
	private void backButtonClick() {

		// Only the positive button finishes the activity; the negative button's empty listener
		// just lets the dialog close and keeps the edits.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否放弃对该资料的修改?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								finish();
							}
						}).setNegativeButton("取消",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{

									}
								}).show();
	}
	private void setImg(String url, ImageView imageView,ImageLoader imageLoader) {
		
		if (!TextUtils.isEmpty(url)) {

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.icon_head_default)
					.showImageOnFail(R.drawable.icon_head_default)
					.cacheInMemory(true)
					.build();
			imageLoader.displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.icon_head_default);
		}
	}
	
	/**
	 * The user id comes from Constant.getUser().uid parsed as an int, so that uid must be numeric
	 * text or parseInt throws. Both card URLs start empty, so the pager shows the add
	 * placeholders.
	 */
	private void initAddContacts()
	{
		myContactBean.setUserid(Integer.parseInt(Constant.getUser().uid));
		
		cardUrl1 = "";
		cardUrl2 = "";
	}
	
	/**
	 * Clears every field and removes all extra phone rows before filling, so repeated calls, such
	 * as a second card scan, never pile up rows. Phones come as one comma-separated string: the
	 * first goes into et_phone and each further one gets its own deletable row. For example,
	 * "138,139,010" puts 138 in et_phone and adds two rows. Name, company and department also
	 * update the preview labels.
	 */
	private void resetViews(VCardBean vCardBean)
	{
		et_name.setText("");
		et_address.setText("");
		et_company.setText("");
		et_department.setText("");
		et_mail.setText("");
		et_website.setText("");
		et_phone.setText("");
		
		for(int i = 0 ;i < phoneViewList.size() ; i++)
		{
			linear_add_phone.removeView(phoneViewList.get(i));
		}
		phoneViewList.clear();
		phoneList.clear();
		
		if(!TextUtils.isEmpty(vCardBean.getName()))
		{
			et_name.setText(vCardBean.getName().trim());
			tv_name.setText(vCardBean.getName().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getAddress()))
		{
			et_address.setText(vCardBean.getAddress().trim());
		}
		if(!TextUtils.isEmpty(vCardBean.getCompany()))
		{
			et_company.setText(vCardBean.getCompany().trim());
			tv_company.setText(vCardBean.getCompany().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getDepartment()))
		{
			et_department.setText(vCardBean.getDepartment().trim());
			tv_department.setText(vCardBean.getDepartment().trim()+" ");
		}
		if(!TextUtils.isEmpty(vCardBean.getWebsite()))
		{
			et_website.setText(vCardBean.getWebsite().trim());
		}
		if(!TextUtils.isEmpty(vCardBean.getMail()))
		{
			et_mail.setText(vCardBean.getMail().trim());
		}
		if(!TextUtils.isEmpty(vCardBean.getPhone()))
		{
			String[] phones = vCardBean.getPhone().split(",");
			for(int i = 0 ;i < phones.length ; i++)
			{
				if(i == 0)
				{
					et_phone.setText(phones[i]);
				}else{
					final View view = LayoutInflater.from(this).inflate(R.layout.item_phone_add_phone, null);
					final EditText editText = (EditText)view.findViewById(R.id.et_new_phone);
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					editText.setSingleLine();
					editText.setText(phones[i]);
					Button btn_delete = (Button)view.findViewById(R.id.btn_delete);
					btn_delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							deletePhoneButtonClick(view , editText);
						}
					});
					phoneList.add(editText);
					linear_add_phone.addView(view);
					phoneViewList.add(view);
				}
			}
		}
	}
	
	/**
	 * Copies only the non-empty fields of the stored contact into a VCardBean so resetViews can
	 * fill the form the same way a scanned card does; the head image is loaded only when a photo
	 * URL is stored.
	 */
	private void initModifyContacts()
	{
		VCardBean vCardBean = new VCardBean();
		if(!TextUtils.isEmpty(myContactBean.getDesplayName()))
		{
			vCardBean.setName(myContactBean.getDesplayName());
		}
		
		if(!TextUtils.isEmpty(myContactBean.getPhoneNum()))
		{
			vCardBean.setPhone(myContactBean.getPhoneNum());
		}
		
		if(!TextUtils.isEmpty(myContactBean.getMail()))
		{
			vCardBean.setMail(myContactBean.getMail());
		}
		
		if(!TextUtils.isEmpty(myContactBean.getDepartment()))
		{
			vCardBean.setDepartment(myContactBean.getDepartment());
		}
		
		if(!TextUtils.isEmpty(myContactBean.getCompany()))
		{
			vCardBean.setCompany(myContactBean.getCompany());
		}
		if(!TextUtils.isEmpty(myContactBean.getAddress()))
		{
			vCardBean.setAddress(myContactBean.getAddress());
		}
		if(!TextUtils.isEmpty(myContactBean.getWebsite()))
		{
			vCardBean.setWebsite(myContactBean.getWebsite());
		}
		
		resetViews(vCardBean);
		
		if(!TextUtils.isEmpty(myContactBean.getPicPhoto()))
		{
			setImg(myContactBean.getPicPhoto(), img_head, mImageLoader);
		}
	}
	
	/**
	 * Both pages inflate the same layout; instantiateItem keeps each page's full-size ImageView in
	 * img_full_front or img_full_back, and getCardSuccess later draws the recognized card into
	 * them. In add mode the centre shows the add-front or add-back drawable; in edit mode a stored
	 * card URL fills the full view, otherwise the placeholder is used. Tapping a page sets
	 * cameraState to 1 or 2 and opens the photo chooser.
	 */
	private void initCardViewPaper()
	{
		LayoutInflater mInflater = LayoutInflater.from(this);
		View tab1 = mInflater.inflate(R.layout.item_card_tab, null);
		View tab2 = mInflater.inflate(R.layout.item_card_tab, null);
		
		views.add(tab1);
		views.add(tab2);
		
		adapter = new PagerAdapter()
		{

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View view = views.get(position);
				if(position == 0)
				{
					img_full_front = (ImageView)view.findViewById(R.id.img_full);
				}else if(position == 1)
				{
					img_full_back = (ImageView)view.findViewById(R.id.img_full);
				}
				final ImageView imageView = (ImageView)view.findViewById(R.id.img_center);
				String url1 = "drawable://" + R.drawable.icon_card_add_front;
				String url2 = "drawable://" + R.drawable.icon_card_add_back;
				if(browerType == 1)
				{
					if(position == 0)
					{
						setImg(url1, imageView, mImageLoader);
					}else if(position == 1)
					{
						setImg(url2, imageView, mImageLoader);
					}
				}else if(browerType == 2)
				{
					if(position == 0)
					{
						if(TextUtils.isEmpty(cardUrl1))
						{
							setImg(url1, imageView, mImageLoader);
						}else{
							setImg(cardUrl1, img_full_front, mImageLoader);
						}
					}else if(position == 1)
					{
						if(TextUtils.isEmpty(cardUrl2))
						{
							setImg(url2, imageView, mImageLoader);
						}else{
							setImg(cardUrl2, img_full_back, mImageLoader);
						}
					}
				}
				
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AbLogUtils.i(TAG, "position==:"+position);
						if(position == 0)
						{
							cameraState = 1;
						}else{
							cameraState = 2;
						}
						ChosePhoto();
					}
				});
				
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			    // The switch only accepts positions 0 and 1, matching the two pages, and both call
			    // setImageBackground with that position.
			    int selectItems = viewPager.getCurrentItem();
		    	
		    	switch (selectItems) {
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/**
	 * Position 0 highlights the first indicator; any other value highlights the second.
	 */
	private void setImageBackground(int selectItems) {
		if (selectItems == 0) {
			img_tip1.setBackgroundResource(R.drawable.page_indicator_focused);
			img_tip2.setBackgroundResource(R.drawable.page_indicator_unfocused);
		} else {
			img_tip1.setBackgroundResource(R.drawable.page_indicator_unfocused);
			img_tip2.setBackgroundResource(R.drawable.page_indicator_focused);
		}
	}
	
	/**
	 * 输入手机号码后面的添加手机底部的点击事件
	 */
	private void addPhoneButtonClick()
	{
		// The new row accepts digits only and is added to phoneList before it is attached, so
		// saveButtonClick sees it even while it is empty; empty rows are skipped when saving.
		final View view = LayoutInflater.from(this).inflate(R.layout.item_phone_add_phone, null);
		final EditText editText = (EditText)view.findViewById(R.id.et_new_phone);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setSingleLine();
		phoneList.add(editText);
		Button btn_delete = (Button)view.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				deletePhoneButtonClick(view , editText);
			}
		});
		linear_add_phone.addView(view);
		phoneViewList.add(view);
	}
	
	/**
	 * 删除手机按钮点击
	 * @param view
	 * @param editText 
	 */
	private void deletePhoneButtonClick(View view , EditText editText)
	{
		// Removing the EditText from phoneList is what keeps a deleted number out of the saved
		// contact.
		linear_add_phone.removeView(view);
		phoneList.remove(editText);
	}
	
	/**
	 * The head image sets cameraState to 3, which sends the chooser to the GetPhotoFromAlbum flow
	 * instead of the raw camera or gallery intents.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.layout_back:
			backButtonClick();
			break;
		case R.id.tv_right:
			saveButtonClick();
			break;
		case R.id.img_head:
			cameraState = 3;
			ChosePhoto();
			break;
		case R.id.btn_add_phone:
			addPhoneButtonClick();
			break;
		}
	}
	
	/**
	 * 选择系统相册或者相机的按钮点击
	 */
	private void ChosePhoto() {
		// With cameraState 1 the dialog has a third "cancel" item that finishes the whole
		// activity, and it cannot be dismissed by touching outside or pressing back. Other states
		// use a two-item, dismissable dialog. In both, item 0 is the camera and item 1 the
		// gallery; for the head image (state 3) both go through GetPhotoFromAlbum.ChooseWay with
		// request codes 12323 and 12321, and for card sides they start the system intents
		// directly.
		crop = 0;
		final CharSequence[] items1 =
		{ "拍照", "选择现有的图片", "取消" };
		final CharSequence[] items2 =
		{ "拍照", "选择现有的图片" };
		if (cameraState == 1)
		{
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle(
					"选择图片").setItems(items1,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int item)
						{
							// 下标1为选择现有图片，下标0为拍照，其余为取消
							if (item == 1)
							{
								if (cameraState == 3)
								{
									crop ++;
									GetPhotoFromAlbum.ChooseWay(AddContactsActivity.this,12321);
								} else
								{
									Intent getImage = new Intent(Intent.ACTION_PICK);
									getImage.setType("image/*");
									startActivityForResult(getImage,PHOTO_REQUEST_GALLERY);
								}
							} else if (item == 0)
							{
								if (cameraState == 3)
								{
									crop ++;
									GetPhotoFromAlbum.ChooseWay(AddContactsActivity.this,12323);
								} else
								{
									Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// 判断存储卡是否可以用，可用进行存储
									if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
									{
										// The camera writes its full-size photo to this fixed file
										// in the card folder, so onActivityResult rebuilds the
										// same path instead of reading the returned intent.
										tempFile = new File(Constant.PATH_CARDS+ "/" + PHOTO_FILE_NAME);
										Uri uri = Uri.fromFile(tempFile);
										intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,uri);
										startActivityForResult(intentFromCapture,PHOTO_REQUEST_CAREMA);
									} else
									{
										Toast.makeText(AddContactsActivity.this,"未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
									}
								}
							} else
							{
								finish();
							}
						}
					}).create();
			// 为了让Dialog点击外部和按Back键时无效
			dlg.setCancelable(false);
			dlg.show();
		} else
		{
			final AlertDialog dlg = new AlertDialog.Builder(this)
					.setTitle("选择图片").setItems(items2,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int item)
								{
									// 下标1为选择现有图片，下标0为拍照
									if (item == 1)
									{
										if (cameraState == 3)
										{
											crop++;
											GetPhotoFromAlbum.ChooseWay(
													AddContactsActivity.this,
													12321);
										} else
										{
											Intent getImage = new Intent(Intent.ACTION_PICK);
											getImage.setType("image/*");
											startActivityForResult(getImage,PHOTO_REQUEST_GALLERY);
										}
									} else
									{
										if (cameraState == 3)
										{
											crop++;
											GetPhotoFromAlbum.ChooseWay(AddContactsActivity.this,12323);
										} else
										{
											Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
											// 判断存储卡是否可以用，可用进行存储
											if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
											{
												tempFile = new File(Constant.PATH_CARDS+ "/"+ PHOTO_FILE_NAME);
												Uri uri = Uri.fromFile(tempFile);
												intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,uri);
												
												startActivityForResult(intentFromCapture,PHOTO_REQUEST_CAREMA);
											} else
											{
												Toast.makeText(
																AddContactsActivity.this,
																"未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
											}
										}
									}
								}
							}).create();
			dlg.show();
		}
	}
	
	/**
	 * Any non-OK result is ignored. A camera result compresses the fixed temp photo, and a gallery
	 * result turns the picked content URI into a file path first; both then enter the
	 * compress-and-recognize chain. Codes 12321 to 12323 are handed to GetPhotoFromAlbum, which
	 * reports back through Success or Failed, and crop is raised after that call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK)
		{
			switch (requestCode)
			{
			case PHOTO_REQUEST_CAREMA:
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					if(resultCode==RESULT_OK)
					{
						String path = Constant.PATH_CARDS+ "/" + PHOTO_FILE_NAME;
						CompressBitmapThread(path);
						AbLogUtils.i(TAG, "图片路径path:"+path);
					}
				} else
				{
					Toast.makeText(AddContactsActivity.this,
							"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;

			case PHOTO_REQUEST_GALLERY:
				if (data != null)
				{
					Uri uri = data.getData();
					String path = BitmapUtils.getRealPathFromURI(this, uri);
					CompressBitmapThread(path);
					AbLogUtils.i(TAG, "图片路径path:"+path);
				}
				break;
			case 12321:
			case 12322:
			case 12323:
				GetPhotoFromAlbum.GetPhoto(AddContactsActivity.this,requestCode, data, true, AddContactsActivity.this);
				crop++;
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void Success(String url) {
		if(crop==2 && cameraState==3){
			url = "file://"+url;
			setImg(url, img_head, mImageLoader);
			
			myContactBean.setPicPhoto(url);
			AbLogUtils.i(TAG, "头像path:"+url);
		}
	}
	
	
	@Override
	public void Failed(String errormsg) {
		showToast("载入头像失败", 0);
	}
	
	/**
	 * 压缩图片的线程
	 * @param path
	 */
	private void CompressBitmapThread(final String path)
	{
		// Compression runs off the UI thread and always writes to the same tempcard.jpg.
		// tempcardUrl is cleared first and set only after the write succeeds, so any exception
		// leaves it empty for the handler to report.
		new Thread()
		{
			public void run() 
			{
				tempcardUrl = "";
				try {
					Bitmap bitmap = BitmapUtils.compressImageFromFile(path);
					BitmapUtils.compressBmpToFile(bitmap, Constant.PATH_CARDS+"/"+"tempcard.jpg");
					tempcardUrl = Constant.PATH_CARDS+"/"+"tempcard.jpg";
					AbLogUtils.i(TAG, "压缩后的路径:"+tempcardUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				BmpCompressHander.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * 图片压缩完成，成功则识别名片
	 */
	final Handler BmpCompressHander = new Handler()
	{
		// Created on the activity's thread, so this runs on the UI thread where the dialog and
		// toasts are allowed. Recognition starts only if the compression thread recorded a path.
		@Override
		public void handleMessage(Message msg) 
		{
			if(!TextUtils.isEmpty(tempcardUrl))
			{
				recognizeCard(tempcardUrl);
			}else{
				showToast("图片压缩失败", 0);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 上传名片图片进行识别
	 * 
	 * @param inPath
	 */
	void recognizeCard(final String inPath)
	{
		// The dialog is shown before the upload thread starts and is dismissed by getCardHander or
		// by the thread's catch block. The saved card image is named from the user id, the current
		// time and side suffix 1 for the front or 2 for the back, for example uid_timestamp_1.jpg.
		progressDialog = ProgressDialog.show(this, null, "正在识别名片,请耐心等候！",true);
		progressDialog.setCancelable(true);
		String cardID = null;
		String newID = DateUtils.getNowDateShort("yyyyMMddHHmmss");
		if (cameraState == 1)
		{
			cardID = Constant.getUser().uid + "_" + newID + "_" + "1";
			outPath = Constant.PATH_CARDS + "/" + cardID + ".jpg";
		} else
		{
			cardID = Constant.getUser().uid + "_" + newID + "_" + "2";
			outPath = Constant.PATH_CARDS + "/" + cardID + ".jpg";
		}
		new Thread() 
		{
			public void run()
			{
				FileInputStream fileInputStream = null;
				try
				{
					// 读取待上传的图片文件
					fileInputStream = new FileInputStream(inPath);
				} catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}

				try
				{
					String boundary = "******";
					HttpURLConnection conn;

					// 要上传到服务器上的图片名字
					String upfileName = "result88.jpg";

					// 用户名
					String user = "bcr-user@example.com";

					// 密码
					String pass = "YOUR_BCR_PASSWORD";

					String lang = "15";

					// The account and language values are passed as query parameters, while the
					// image itself goes in the POST body.
					URL url = new URL("https://bcr2.intsig.net/BCRService/BCR_Crop"
							+ "?" + "user=" + user + "&pass=" + pass
							+ "&lang=" + lang);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					// The body is one multipart part named "upfile" and delimited by the boundary
					// string; connect and read each time out after 30 seconds and end in the catch
					// block.
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundary);
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);

					// 以multipart格式写入图片数据
					OutputStream outputStream = new DataOutputStream(
							conn.getOutputStream());
					// Part header, blank line, raw file bytes in 4096-byte chunks, then the
					// closing "--boundary--" line, which marks the end of the form data.
					outputStream.write(("--" + boundary + "\r\n").getBytes());
					outputStream
							.write(("Content-Disposition: form-data; name=\"upfile\"; filename=\""
									+ upfileName + "\"" + "\r\n").getBytes());
					outputStream
							.write("Content-type: application/octet-stream\r\n"
									.getBytes());
					outputStream
							.write("Content-Transfer-Encoding: binary\r\n\r\n"
									.getBytes());

					// 将图片转换成可写的字节流
					byte[] buffer = new byte[4096];
					int bytesRead;
					while ((bytesRead = fileInputStream.read(buffer)) != -1)
					{
						outputStream.write(buffer, 0, bytesRead);
					}

					// 结束分隔符
					outputStream
							.write(("\r\n--" + boundary + "--\r\n").getBytes());
					outputStream.flush();
					outputStream.close();
					fileInputStream.close();

					// 读取返回值

					// 正常返回返回状态码是200
					if (200 == conn.getResponseCode())
					{

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						FileOutputStream fos = null;
						// Both branches open the same outPath, so the storage check does not
						// change where the image is written.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED))
						{

							// 在固定路径下面创建名片图片
							fos = new FileOutputStream(outPath);
						} else
						{
							fos = new FileOutputStream(outPath);
						}

						BufferedInputStream bis = new BufferedInputStream(
								conn.getInputStream());
						// The whole response is buffered in memory first, because it is read
						// twice: once as text for the vCard and once as bytes for the image that
						// follows it.
						ByteArrayOutputStream totalBaos = new ByteArrayOutputStream();
						byte[] totalBuffer = new byte[1024 * 4];
						int l = 0;
						while ((l = bis.read(totalBuffer)) != -1)
						{
							totalBaos.write(totalBuffer, 0, l);
						}
						totalBaos.flush();
						bis.close();

						StringBuffer strVcf;
						{
							strVcf = new StringBuffer();

							BufferedReader br = new BufferedReader(
									new InputStreamReader(
											new ByteArrayInputStream(
													totalBaos.toByteArray())));
							String strTemp;

							// Lines are collected until the text so far contains END:VCARD. Each
							// line gets "\r\n" back because readLine strips line endings.
							while ((strTemp = br.readLine()) != null)
							{
								// 每读取一行，后面加上换行符\r\n
								strVcf.append(strTemp + "\r\n");
								if (strVcf.toString().contains("END:VCARD"))
								{
									Log.d("MainActivity", "strVcf length: "
											+ strVcf.toString());
									break;
								}
							}
							br.close();
							// 读取图片数据
							byte[] picBuffer = new byte[2048];
							int size = -1;
							int total = 0;

							BufferedInputStream bis1 = new BufferedInputStream(
									new ByteArrayInputStream(
											totalBaos.toByteArray()));
							// Skips the rebuilt vCard text's byte length to reach the image bytes.
							// This lands exactly on the image only when every vCard line in the
							// response ended with "\r\n", the ending re-added above.
							bis1.skip(strVcf.toString().getBytes().length);

							while ((size = bis1.read(picBuffer)) != -1)
							{
								fos.write(picBuffer, 0, size);
								baos.write(picBuffer, 0, size);
								total += size;
								Log.d("MainActivity", "total:" + total);
							}
							fos.flush();
							fos.close();
							baos.flush();
							baos.close();
							bis1.close();
							totalBaos.close();
							// vCardData is set before the message is sent, so the handler on the
							// UI thread sees the finished text.
							vCardData = strVcf.toString();
							getCardHander.sendEmptyMessage(0);
						} 

					}

				} catch (Exception e)
				{
					progressDialog.dismiss();
					e.printStackTrace();
				}

			};
		}.start();
	}
	
	/**
	 * Runs on the UI thread once the card image is written. Only a front-side scan fills the form
	 * from the vCard; either side then shows its saved image. outPath is cleared only after
	 * getCardSuccess has read it.
	 */
	final Handler getCardHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			progressDialog.dismiss();
			if(cameraState == 1)
			{
				parseText(vCardData);
			}
			getCardSuccess();
			
			vCardData = "";
			outPath = "";
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 解析vcf 格式的内容
	 *
	 * @param strVcf
	 */
	private void parseText(String strVcf) {
		// Lines are split on "\n" only, so each still ends with the "\r" added while reading;
		// resetViews trims the single-value fields. Each TEL line for cell, work voice or work fax
		// appends its number plus a comma, and the trailing comma is dropped at the end: "138" and
		// "010" build "138,010," and then "138,010". Other fields take the text after the first
		// colon, and a later matching line overwrites an earlier one.
		String[] strings = strVcf.split("\\n");
		VCardBean vCardBean = new VCardBean();
		vCardBean.setPhone("");
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			AbLogUtils.i(TAG, "string "+i+":"+string);
			if (string.startsWith("FN")) {
				vCardBean.setName(string.split(":")[1]);
			}

			if (string.startsWith("TEL;CELL;VOICE")) {
				String PhoneXml = vCardBean.getPhone();
				String[] splitStrs = string.split(":");
				PhoneXml = PhoneXml + splitStrs[1] + ",";
				 vCardBean.setPhone(PhoneXml);
			}
			
			if (string.startsWith("TEL;WORK;VOICE")) {
				String PhoneXml = vCardBean.getPhone();
				String[] splitStrs = string.split(":");
				PhoneXml = PhoneXml + splitStrs[1] + ",";
				 vCardBean.setPhone(PhoneXml);
				
			}
			if (string.startsWith("TEL;WORK;FAX")) {
				String PhoneXml = vCardBean.getPhone();
				String[] splitStrs = string.split(":");
				PhoneXml = PhoneXml + splitStrs[1] + ",";
				 vCardBean.setPhone(PhoneXml);
				
			}

			if (string.startsWith("EMAIL;PREF;INTERNET")) {
				 vCardBean.setMail(string.split(":")[1]);
				
			}

			if (string.startsWith("TITLE")) {
				 vCardBean.setDepartment(string.split(":")[1]);
				
			}

			if (string.startsWith("ORG")) {
				String org = string.split(":")[1];
				 vCardBean.setCompany(org);
			}
			// The address value is split on ";". Only when it has exactly one part is its text up
			// to the first comma kept, so "Main St,Floor 3" becomes "Main St"; values with several
			// parts save an empty address.
			if (string.startsWith("ADR;WORK;PREF")) {
				String adress = string.split(":")[1];
				String[] split = adress.split(";");
				 String finalStr = "";
				if(split.length == 1)
				{
					if(!TextUtils.isEmpty(split[0]))
					{
						finalStr = split[0].split(",")[0];
					}else{
						finalStr = "";
					}
				}
				 vCardBean.setAddress(finalStr);
				
			}
			if (string.startsWith("URL")) {
				// 只按第一个冒号拆分，保留网址中的"://"
				String website = string.split(":", 2)[1];
				 vCardBean.setWebsite(website);
				
			}
		}
		
		// The phone string starts as "" and gains a comma per number, so it is either empty or
		// ends with a comma that this strip removes.
		String phone = vCardBean.getPhone();
		if(!TextUtils.isEmpty(phone))
		{
			phone = phone.substring(0, phone.length()-1);
		}
		vCardBean.setPhone(phone);
		AbLogUtils.i(TAG, vCardBean.toString());
		
		resetViews(vCardBean);
	}
	
	private void getCardSuccess()
	{
		if(cameraState == 1)
		{
			cardUrl1 = "file://" + outPath;
			setImg(cardUrl1, img_full_front, mImageLoader);
			myContactBean.setCardUrl1(cardUrl1);
		}else{
			cardUrl2 = "file://" + outPath;
			setImg(cardUrl2, img_full_back, mImageLoader);
			myContactBean.setCardUrl2(cardUrl2);
		}
	}
	
	/**
	 * tv_right's clickable flag guards against a second save while one is running, and each
	 * failure branch turns it back on. The first phone field is always in the list, even when
	 * empty, while extra rows count only when non-empty; the join then drops the last comma. For
	 * example "138" and "139" give "138,139", and an all-empty form gives "," and then "", which
	 * triggers the phone prompt.
	 */
	private void saveButtonClick()
	{
		if(tv_right.isClickable())
		{
			tv_right.setClickable(false);
			tv_right.setText("保存");
			
			String phoneNum = "";
			String name = et_name.getText().toString().trim();
			String phone1 = et_phone.getText().toString().trim();
			List<String> phoneNumList = new ArrayList<String>();
			phoneNumList.add(phone1);
			for(int i = 0 ;i < phoneList.size() ;i++ )
			{
				EditText phoneEdt = phoneList.get(i);
				String phoneX = phoneEdt.getText().toString().trim();
				if(!TextUtils.isEmpty(phoneX))
				{
					phoneNumList.add(phoneX);
				}
			}
			
			for(int i = 0 ;i < phoneNumList.size() ;i++ )
			{
				phoneNum += phoneNumList.get(i) +",";
			}
			phoneNum = phoneNum.substring(0 ,phoneNum.length() - 1);
			
			if(TextUtils.isEmpty(name)){
				showToast("请输入姓名",0);
				tv_right.setClickable(true);
				tv_right.setText("保存");
				return;
			}
			
			if(TextUtils.isEmpty(phoneNum.toString().trim())){
				showToast("请输入手机号",0);
				tv_right.setClickable(true);
				tv_right.setText("保存");
				return;
			}
			
			String mail = et_mail.getText().toString().trim();
			String department = et_department.getText().toString().trim();
			String company = et_company.getText().toString().trim();
			String website = et_website.getText().toString().trim();
			String address = et_address.getText().toString().trim();
			
			myContactBean.setDesplayName(name);
			myContactBean.setPhoneNum(phoneNum);
			myContactBean.setMail(mail);
			myContactBean.setDepartment(department);
			myContactBean.setCompany(company);
			myContactBean.setWebsite(website);
			myContactBean.setAddress(address);
			
			boolean isAddSuccess = true;
			SystemContactBean newBean = null;
			// Adding needs permission type 1; a returned contact id of 6000 is treated as a failed
			// write. Type 2 only asks the user to grant access, and no bean is produced.
			if(browerType == 1)
			{
				AbLogUtils.i(TAG, "添加联系人===");
				if(myAppUtils.getPermisionType() == 1)
				{
					newBean = myAppUtils.toSaveContactForSystem(myContactBean);
					if(newBean.getContactId() == 6000)
					{
						tv_right.setClickable(true);
						tv_right.setText("保存");
						showToast("添加联系人失败，请检测是否开启了通讯录读写权限", 0);
						isAddSuccess = false;
					}
				}else if(myAppUtils.getPermisionType() == 2){
					showToast("您未进行授权请您授权",0);
					tv_right.setClickable(true);
					tv_right.setText("保存");
				}
			}else if(browerType == 2)
			{
				// Editing deletes the old system contact and saves the form as a new one; a -1
				// result from the delete stops the save. The new bean is written to the local
				// database before its id is checked.
				int myResult;
				myResult = myAppUtils.toDeleteContactForSystemNorData(myContactBean);
				if(myResult == -1)
				{
					myAppUtils.showToast("添加联系人失败，请检测是否开启了通讯录读写权限", 0);
					isAddSuccess = false;
					tv_right.setClickable(true);
					tv_right.setText("保存");
				}else{
					newBean = myAppUtils.toSaveContactForSystemNotData(myContactBean);
					AbLogUtils.i(TAG, "修改联系人成功");
					mDatabaseHelper.saveOrUpdate(newBean);
					newBean.print();
					if(newBean.getContactId() == 6000)
					{
						showToast("添加联系人失败，请检测是否开启了通讯录读写权限", 0);
						isAddSuccess = false;
						tv_right.setClickable(true);
						tv_right.setText("保存");
					}
				}
			}
			
			// The contact list refreshes on every save attempt. The screen closes with result code
			// 20 and the saved bean under "newBean" only when a bean was produced without a
			// failure.
			myAppUtils.toRefreshAllContacts();
			if(isAddSuccess && newBean != null)
			{
				Intent mIntent = new Intent();
				mIntent.putExtra("newBean", newBean);
				setResult(20, mIntent);
				finish();
			}
		}
	}
}
