/*
 * Lets the signed-in user edit their profile: name, sex, birth date, phone, avatar and a photo
 * album. The fields are filled from the shared user object returned by Constant.getUser(). Edits
 * are sent as POST requests, and on success the reply is copied back into that object and
 * MineListener.notifyAllMine() is called. A picture pick sets cropType and resets crop; activity
 * results pass through GetPhotoFromAlbum, and Success() sends the avatar to the server or uploads
 * the album image to OSS first and then registers its URL. The album grid is backed by
 * mInfoPicList, which ends with an "add" tile that opens the picker through the adapter's
 * callbacks.
 */
package com.raldaro.helper.activity.mine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.raldaro.helper.MyApplication;
import com.raldaro.helper.R;
import com.raldaro.helper.activity.BaseActivity;
import com.raldaro.helper.adapter.InformationPicAdapter;
import com.raldaro.helper.bean.MyPhotoAlbumBean;
import com.raldaro.helper.bean.SimpleResultBean;
import com.raldaro.helper.bean.UserBean;
import com.raldaro.helper.constant.Constant;
import com.raldaro.helper.listener.MineListener;
import com.raldaro.helper.utils.AbLogUtils;
import com.raldaro.helper.utils.DatePickDialogUtil;
import com.raldaro.helper.utils.DateUtils;
import com.raldaro.helper.utils.GetPhotoFromAlbum;
import com.raldaro.helper.utils.PhotoCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with InformationPicAdapter as the add, delete and browse listener, and with
 * GetPhotoFromAlbum as the PhotoCallBack that receives the picked image path.
 */
public class InfomaitonActivity extends BaseActivity implements InformationPicAdapter.OnAddListener,PhotoCallBack,InformationPicAdapter.OnDeleteListener,InformationPicAdapter.OnBrowseListener {

    @ViewInject(R.id.layout_back) RelativeLayout layout_back; //返回
    @ViewInject(R.id.tv_title) TextView tv_title; //标题
    @ViewInject(R.id.img_head) ImageView img_head; //头像
    @ViewInject(R.id.et_name) EditText et_name; //我名字
    @ViewInject(R.id.tv_sex) TextView tv_sex; //性别
    @ViewInject(R.id.tv_help_id) TextView tv_help_id; //助手ID
    @ViewInject(R.id.tv_birth) TextView tv_birth; //出生日期
    @ViewInject(R.id.tv_save) TextView tv_save; //保存
    @ViewInject(R.id.et_phone) EditText et_phone;
    @ViewInject(R.id.relative_sex) RelativeLayout relative_sex;

    /**
     * Injected but never read in this class.
     */
    @ViewInject(R.id.include_head) View include_head;
    @ViewInject(R.id.grid_pic) GridView grid_pic; //表格

    /**
     * The labels offered by the sex picker; the chosen label text is what sendSave posts and
     * stores.
     */
    private String[] sex_array = new String[] { "男", "女" };
    /**
     * Shared by every request: each onStart or upload assigns a new dialog here, and each callback
     * dismisses whatever dialog this field holds when it runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so the list object is shared across instances; initUserView replaces it with a new
     * list each time the screen is built, and the adapter holds that same list, so in-place
     * changes followed by notifyDataSetChanged redraw the grid.
     */
    private static ArrayList<MyPhotoAlbumBean> mInfoPicList;
    private InformationPicAdapter mPicAdapter;

    /**
     * Both are obtained once in initData and used from the background upload thread in
     * sendOssForAlbum.
     */
    private OSSService ossService;
    private OSSBucket bucket;

    /**
     * Counts picker steps since the last showImagePickDialog: choosing camera or gallery makes it
     * 1, and each handled activity result adds one, so Success acts only when it reads exactly 2.
     */
    private int crop; //裁剪
    /**
     * Selects what Success does with the picked file: 1 sends it as the avatar, 2 uploads it to
     * the album; any other value makes Success do nothing.
     */
    private int cropType;//裁剪类型 1头像  2相簿

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infomaiton);
        // Fills the @ViewInject fields, so it must run before initView and initListener, which use
        // those views.
        ViewUtils.inject(this);
        initData();
        initView();
        initListener();
    }

    @Override
    public void initData() {
        ossService = MyApplication.getOSSService();
        // The bucket name comes from MyApplication; the bucket handle is kept for album uploads.
        bucket = ossService.getOssBucket(MyApplication.bucketName);
    }

    @Override
    public void initView() {
        tv_title.setText("个人资料");
        initUserView();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.layout_back: backButtonClick(); break;  //返回
            case R.id.img_head: headOnClick(); break;//更换头像
            case R.id.tv_save: saveOnClick(); break;//保存
            case R.id.relative_sex: sexOnClick(); break;//性别
            case R.id.tv_birth: birthOnClick(); break;//选日期
        }
    }

    /**
     * Only RESULT_OK results for the three photo request codes are handled; cancelled picks leave
     * crop unchanged, so a later Success will not match 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case GetPhotoFromAlbum.PHOTO_REQUEST_GALLERY:case GetPhotoFromAlbum.PHOTO_REQUEST_CUT:case GetPhotoFromAlbum.PHOTO_REQUEST_CAMERA:
                    // The final true and this are passed to GetPhotoFromAlbum, with this activity
                    // as the PhotoCallBack whose Success or Failed receives the outcome.
                    GetPhotoFromAlbum.GetPhoto(this, requestCode, data, true, this);
                    // The counter is bumped after GetPhoto returns, so a Success call made during
                    // GetPhoto sees the value from before this increment.
                    crop++;
                    break;
            }
        }
    }

    //出生日期
    private void birthOnClick(){
        String time = tv_birth.getText().toString().trim();
        // Seeds the picker with the date currently shown; the dialog util is given tv_birth as its
        // target view.
        DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(this,time);
        dateTimePicKDialog.dateTimePicKDialog(tv_birth);
    }

    //性别
    private void sexOnClick(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择性别");
        builder.setItems(sex_array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into sex_array, so 0 shows the first label and 1 the
                // second.
                tv_sex.setText(sex_array[which] + "");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //绑定手机
    private void bindPhoneButtonClick(){
        Intent mIntent = new Intent(this,BindPhoneModifyActivity.class);
        startActivity(mIntent);
    }

    /**
     * The back key opens the discard dialog and returns false without calling super, so the
     * activity is only finished if the user confirms there.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回
            backButtonClick();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Confirming sets result code 200 with an empty intent and finishes without sending any edits;
     * cancelling just closes the dialog.
     */
    private void backButtonClick() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否放弃对该资料的修改?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent();
                        setResult(200, mIntent);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    @Override
    public void initListener() {
        img_head.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        tv_birth.setOnClickListener(this);
        relative_sex.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // The adapter's listeners are set through static methods, so the registrations outlive
        // this instance until onDestroy removes the same three.
        InformationPicAdapter.setAddListener(this);
        InformationPicAdapter.setDeleteListener(this);
        InformationPicAdapter.setBrowseListener(this);
    }

    @Override
    protected void onDestroy() {
        InformationPicAdapter.removeAddListener(this);
        InformationPicAdapter.removeBrowseListener(this);
        InformationPicAdapter.removeDeleteListener(this);
        super.onDestroy();
    }

    /**
     * Builds the album list and the form from the shared user object; mBean is dereferenced for
     * openid and photoimg before the later null check.
     */
    private void initUserView(){
        UserBean mBean = Constant.getUser();
        String openid = mBean.openid;
        List<MyPhotoAlbumBean> photoimg = mBean.photoimg;

        // A fresh list is created each time and filled with the user's photos in order, then the
        // "add" tile is appended last, so the tile is always the final grid cell.
        mInfoPicList = new ArrayList<MyPhotoAlbumBean>();
        mInfoPicList.clear();
        if (photoimg != null) {
            for (int i = 0; i < photoimg.size(); i++) {
                MyPhotoAlbumBean albumItem = photoimg.get(i);
                mInfoPicList.add(albumItem);
            }
        }
        MyPhotoAlbumBean addItem = new MyPhotoAlbumBean();
        addItem.id = "add";
        addItem.img = "drawable://" + R.drawable.bg_addpic;
        mInfoPicList.add(addItem);

        mPicAdapter = null;
        // The adapter is given the same list object, so later clear/add calls on mInfoPicList
        // followed by notifyDataSetChanged refresh the grid.
        mPicAdapter = new InformationPicAdapter(this,mInfoPicList,2);
        grid_pic.setAdapter(mPicAdapter);
        grid_pic.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Text fields are filled only when the user has a non-empty uid; the + "" turns a null
        // field into the text "null" rather than throwing.
        if (mBean != null && !TextUtils.isEmpty(mBean.uid)) {
            et_name.setText(mBean.myname + "");
            tv_birth.setText(mBean.birth + "");
            tv_sex.setText(mBean.sex+"");
            tv_help_id.setText(mBean.helperID+"");
            et_phone.setText(mBean.phone+"");

            String mUrl = "";
            String image = mBean.image;
            if (!TextUtils.isEmpty(image)) {
                // Takes the first nine characters to classify the avatar value, which needs the
                // string to have at least nine characters.
                image = image.substring(0, 9);
                if (image.equals("http://wx")) {
                    mUrl = mBean.image;
                } else if (image.equals("drawable:")) {
                    mUrl = mBean.image;
                } else {
                    // A relative path such as "image/a.png" fails both nine-character checks,
                    // matches "image/" here and gets the API host prepended; anything else is used
                    // as is.
                    if (mBean.image.substring(0, 6).equals("image/")) {
                        mUrl = "http://api.helper.example/" + mBean.image ;
                    } else {
                        mUrl = mBean.image;
                    }
                }
            }
            setHeadImg(mUrl, img_head, mImageLoader);
        }
    }

    /**
     * 设置头像
     *
     * @param img
     * @param imgView
     */
    private void setHeadImg(String img, ImageView imgView, ImageLoader imageLoader) {
        // An empty URL shows the default head icon directly; otherwise the loader shows that same
        // icon if the URI is empty or loading fails, and caches the bitmap in memory.
        if (!TextUtils.isEmpty(img)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_head_default)
                    .showImageOnFail(R.drawable.icon_head_default)
                    .cacheInMemory(true)
                    .build();
            imageLoader.displayImage(img, imgView, options);
        } else {
            imgView.setImageResource(R.drawable.icon_head_default);
        }
    }

    //头像
    private void headOnClick(){
        // Marks the next picked image as an avatar before the shared picker dialog resets crop.
        cropType = 1;
        showImagePickDialog();
    }

    //新增回调
    @Override
    public void notifyAdd() {
        // Called by the adapter when the "add" tile is tapped; marks the next picked image as an
        // album photo.
        cropType = 2;
        showImagePickDialog();
    }

    //删除回调
    @Override
    public void notifyDelete(final String id) {
        // The id given by the adapter is sent to the server only after the user confirms.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定删除照片?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendDelete(id);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    //查看回调
    @Override
    public void notifyBrowse(int position) {
        // Drops the "add" tile before passing the photos on; because that tile is always last, a
        // tapped photo's position is the same in the filtered list.
        ArrayList<MyPhotoAlbumBean> list = new ArrayList<MyPhotoAlbumBean>();
        for (int i = 0; i < mInfoPicList.size(); i++) {
            MyPhotoAlbumBean bean = mInfoPicList.get(i);
            if (!bean.id.equals("add")) {
                list.add(bean);
            }
        }
        Intent mIntent = new Intent(this, BrowsePicActivity.class);
        Bundle bundle = new Bundle();
        // The filtered list goes in as a Serializable extra under "list", and the tapped index
        // under "position".
        bundle.putSerializable("list", list);
        mIntent.putExtra("position", position);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    /**
     * 图片的获取方式
     * */
    public void showImagePickDialog() {
        String title = "选择图片";
        String[] choices = new String[]{"拍照","从手机中选择"};
        // Resets the step counter each time the dialog opens, so steps from an earlier, abandoned
        // pick do not count.
        crop = 0;
        new AlertDialog.Builder(this).setTitle(title)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            // Item index 1 is the second choice (gallery) and index 0 the first
                            // (camera); either sets crop to 1 before starting the request.
                            case 1: //手机
                                crop++;
                                GetPhotoFromAlbum.ChooseWay(InfomaitonActivity.this,GetPhotoFromAlbum.PHOTO_REQUEST_GALLERY);
                                break;
                            case 0: //照相
                                crop++;
                                GetPhotoFromAlbum.ChooseWay(InfomaitonActivity.this,GetPhotoFromAlbum.PHOTO_REQUEST_CAMERA);
                                break;
                        }
                    }
                }).setNegativeButton("返回", null).show();
    }

    //截取完成
    @Override
    public void Success(String path) {
        // Only a path delivered at the second step is used; with crop at any other value the path
        // is ignored.
        if(crop == 2){
            if(cropType == 1){
                sendModifyHead(path);
            }else if(cropType == 2){
                sendOssForAlbum(path);
            }
        }
    }

    /**
     * Uploads the local file to OSS on a worker thread, then hands the public URL to sendAdd
     * through uploadAlbumHander on the main thread.
     */
    private void sendOssForAlbum(final String localUrl){
        progressDialog = ProgressDialog.show(this, null, "正在上传图片，请稍后……");
        final String uid = Constant.getUser().uid;
        // The timestamp is built down to the second, so two uploads by the same user within one
        // second produce the same object key.
        final String timeStamp = DateUtils.getNowDateShort("yyyyMMddHHmmss");
        final String ossUrl = "http://album-bucket.example/yeUploads/";
        // The public URL and the object key share the part
        // "yeUploads/<uid>IMG<yyyyMMddHHmmss>.png"; for uid 42 both end in 42IMG followed by the
        // timestamp and ".png".
        final String finalUrl = ossUrl+uid+"IMG"+timeStamp+".png";
        final String fileName = "yeUploads/"+uid+"IMG"+timeStamp+".png";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OSSFile bigfFile = ossService.getOssFile(bucket, fileName);
                    // The file is sent with a generic binary content type even though the key ends
                    // in .png.
                    bigfFile.setUploadFilePath(localUrl, "application/octet-stream");
                    bigfFile.upload();
                } catch (Exception e) {
                    AbLogUtils.i(TAG, "上传个人风采错误报告:" + e.toString());
                    Message message = Message.obtain();
                    message.what = 0;
                    uploadAlbumHander.sendMessage(message);
                    return;
                }
                Message message = Message.obtain();
                message.what = 1;
                // The URL travels in the message's Bundle under "finalUrl" so the handler can read
                // it back.
                Bundle bundle=new Bundle();
                bundle.putString("finalUrl",finalUrl);
                message.setData(bundle);
                uploadAlbumHander.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created in a field initializer, so it is bound to the main thread's looper and may touch the
     * views; 0 means upload failed and 1 carries the URL to register.
     */
    private Handler uploadAlbumHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("上传失败", Toast.LENGTH_SHORT);
                    progressDialog.dismiss();
                    break;
                case 1:
                    progressDialog.dismiss();
                    String url = msg.getData().getString("finalUrl");
                    sendAdd(url);
                    break;
            }
        }
    };

    /**
     * Called by GetPhotoFromAlbum when getting the image fails; it only shows a toast and leaves
     * crop and cropType as they are.
     */
    @Override
    public void Failed(String errormsg) {
        showToast("载入头像失败", Toast.LENGTH_SHORT);
    }

    //修改头像
    void sendModifyHead(String photo) {
        String uid = Constant.getUser().uid;

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        if (!TextUtils.isEmpty(photo)) {
            File file = new File(photo);
            if (file.exists()) {
                AbLogUtils.i(TAG, "myfile:" + file.getName());
                params.addBodyParameter("myfile", file);
            }
        } else//删除头像
        {
            params.addBodyParameter("myfile", "");
        }

        // Empties the library's shared HTTP cache before each request.
        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.helper.example/control/ModifyImage.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown when the request starts and dismissed by whichever of
                // onSuccess or onFailure runs.
                progressDialog = ProgressDialog.show(InfomaitonActivity.this, null, "正在上传头像，请稍后……");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AbLogUtils.i(TAG, "接收请求消息:" + responseInfo.result);
                // The response is parsed before the dialog is dismissed, so an exception while
                // parsing leaves the dialog shown.
                modifyHeadSuccess(responseInfo.result);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.v(TAG, " error  " + error + "msg    " + msg);
                showToast("网络请求异常", Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Result code 1 stores the returned image URL on the shared user, redraws the avatar and
     * notifies Mine listeners; codes 0, 2 and 3 show their own toast, and any other code does
     * nothing.
     */
    private void modifyHeadSuccess(String result) {
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);

        if (mBean.result == null) {
            showToast("网络请求异常", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("0")) {
            showToast("修改失败", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("1")) {

            String image = mBean.image;
            // Updating the shared user object is what lets other screens show the new avatar after
            // notifyAllMine.
            Constant.getUser().image = image;

            String mUrl = mBean.image;
            setHeadImg(mUrl, img_head, mImageLoader);
            MineListener.notifyAllMine();

        } else if (mBean.result.equals("2")) {
            showToast("类型不支持", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("3")) {
            showToast("上传的图片太大了", Toast.LENGTH_SHORT);
        }
    }

    private void saveOnClick(){
        sendSave();
    }

    /**
     * Only the nickname is required; sex, birth and phone are posted even when empty, with
     * surrounding whitespace trimmed.
     */
    private void sendSave(){
        String uid = Constant.getUser().uid;
        String name = et_name.getText().toString().trim();
        String sex = tv_sex.getText().toString().trim();
        String birth = tv_birth.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();

        if( TextUtils.isEmpty(name)){
            showToast("昵称不能为空",Toast.LENGTH_SHORT);
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("name", name);
        params.addBodyParameter("birth", birth);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("phone", phone);

        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.helper.example/control/ModifyPerson.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialog.show(InfomaitonActivity.this, null, "正在保存资料，请稍后……");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AbLogUtils.i(TAG, "接收请求消息:" + responseInfo.result);
                modifyInfoSuccess(responseInfo.result);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.v(TAG, " error  " + error + "msg    " + msg);
                showToast("网络请求异常", Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * On result 1, server values for star, age and tel replace the stored ones only when
     * non-empty; the edited fields are then copied from the views, and the screen closes with
     * result code 200.
     */
    private void modifyInfoSuccess(String result){
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        if(mBean.result == null){
            showToast("网络请求异常", Toast.LENGTH_SHORT);
        }else if(mBean.result.equals("1")){
            if (!TextUtils.isEmpty(mBean.star)) {
                Constant.getUser().star = mBean.star;
            }

            if (!TextUtils.isEmpty(mBean.age)) {
                Constant.getUser().age = mBean.age;
            }
            if (!TextUtils.isEmpty(mBean.tel)) {
                Constant.getUser().tel = mBean.tel;
            }

            showToast("修改成功", Toast.LENGTH_SHORT);
            // These values are read from the views again when the reply arrives, not taken from
            // what sendSave posted.
            Constant.getUser().myname = et_name.getText().toString().trim();
            Constant.getUser().sex = tv_sex.getText().toString().trim();
            Constant.getUser().birth = tv_birth.getText().toString().trim();
            Constant.getUser().phone = et_phone.getText().toString().trim();

            MineListener.notifyAllMine();
            Intent mIntent = new Intent();
            setResult(200,mIntent);
            finish();
        }else if(mBean.result.equals("0")){
            showToast("修改失败", Toast.LENGTH_SHORT);
        }
    }

    //新增相簿照片
    private void sendAdd(String newUrl) {
        String uid = Constant.getUser().uid;

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("url", newUrl);

        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.helper.example/control/AddImage.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialog.show(InfomaitonActivity.this, null, "正在添加，请稍后……");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AbLogUtils.i(TAG, "添加相片:" + responseInfo.result);
                addSuccess(responseInfo.result);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.v(TAG, " error  " + error + "msg    " + msg);
                showToast("网络请求异常", Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Result codes follow the avatar reply: 1 with a photo list rebuilds the grid, while 0, 2 and
     * 3 show toasts; a result of 1 with no list changes nothing.
     */
    private void addSuccess(String result) {
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        if (mBean.result == null) {
            showToast("数据异常", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("0")) {
            showToast("添加失败", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("1")) {
            if (mBean.photoimg != null) {
                List<MyPhotoAlbumBean> photoimg = mBean.photoimg;
                Constant.getUser().photoimg = photoimg;

                // Replaces the list contents in place with the server's photos and appends the
                // "add" tile again, keeping it last for notifyBrowse.
                mInfoPicList.clear();
                for (int i = 0; i < photoimg.size(); i++) {
                    MyPhotoAlbumBean albumItem = photoimg.get(i);
                    mInfoPicList.add(albumItem);
                }

                MyPhotoAlbumBean addItem = new MyPhotoAlbumBean();
                addItem.id = "add";
                addItem.img = "drawable://" + R.drawable.bg_addpic;
                mInfoPicList.add(addItem);
                mPicAdapter.notifyDataSetChanged();
            }
        } else if (mBean.result.equals("2")) {
            showToast("类型不支持", Toast.LENGTH_SHORT);
        } else if (mBean.result.equals("3")) {
            showToast("图片太大", Toast.LENGTH_SHORT);
        }
    }

    //删除相簿照片
    private void sendDelete(String id) {
        String uid = Constant.getUser().uid;

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("imageid", id);

        HttpUtils.sHttpCache.clear();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, "https://api.helper.example/control/RemoveImage.php", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ProgressDialog.show(InfomaitonActivity.this, null, "正在删除，请稍后……");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AbLogUtils.i(TAG, "发送消息：删除相片:" + responseInfo.result);
                deleteSuccess(responseInfo.result);
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.v(TAG, " error  " + error + "msg    " + msg);
                showToast("网络请求异常", Toast.LENGTH_SHORT);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The grid is rebuilt whenever the reply contains a photo list, even after the failure toast
     * for result 0.
     */
    private void deleteSuccess(String result) {
        SimpleResultBean mBean = mGson.fromJson(result, SimpleResultBean.class);
        if (mBean.result != null && mBean.result.equals("0")) {
            showToast("删除失败", Toast.LENGTH_SHORT);
        }
        if (mBean.photoimg != null) {
            List<MyPhotoAlbumBean> photoimg = mBean.photoimg;
            Constant.getUser().photoimg = photoimg;

            // Same rebuild as in addSuccess: the server list in order, then the trailing "add"
            // tile.
            mInfoPicList.clear();
            for (int i = 0; i < photoimg.size(); i++) {
                MyPhotoAlbumBean albumItem = photoimg.get(i);
                mInfoPicList.add(albumItem);
            }

            MyPhotoAlbumBean addItem = new MyPhotoAlbumBean();
            addItem.id = "add";
            addItem.img = "drawable://" + R.drawable.bg_addpic;
            mInfoPicList.add(addItem);
            mPicAdapter.notifyDataSetChanged();
        }
    }
}
