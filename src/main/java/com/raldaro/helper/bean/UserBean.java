/*
 * Serializable user profile: a result string, ids, names, many profile strings and a photoimg list
 * of MyPhotoAlbumBean that starts empty. myToString writes the fields to the log one per line,
 * then the photos.
 */
package com.raldaro.helper.bean;

import com.raldaro.helper.utils.AbLogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserBean implements Serializable {
    public String result;
    public String uid;
    public List<MyPhotoAlbumBean> photoimg = new ArrayList<MyPhotoAlbumBean>();
    public String openid;
    public String wxname;
    public String myname;
    public String sex;
    public String age;
    public String title;
    public String image;
    public String tel;
    public String phone;
    public String birth;
    public String star;
    public String eval;
    public String helperID;
    public String level;
    public String work;
    public String exam;
    public String statu;
    public String jobname;
    public String groupid;

    /**
     * Logs under tag OrderInfoBean, so filtering on that tag shows these lines mixed with the
     * output of OrderInfoBean.myToString. openid, jobname and groupid are not printed.
     */
    public void myToString() {
        AbLogUtils.i("OrderInfoBean", "result " + result);
        AbLogUtils.i("OrderInfoBean", "uid " + uid);
        // This message starts with a tab character, unlike the other lines.
        AbLogUtils.i("OrderInfoBean", "\twxname " + wxname);
        AbLogUtils.i("OrderInfoBean", "myname " + myname);
        AbLogUtils.i("OrderInfoBean", "sex " + sex);
        AbLogUtils.i("OrderInfoBean", "age " + age);
        AbLogUtils.i("OrderInfoBean", "title " + title);
        AbLogUtils.i("OrderInfoBean", "image " + image);
        AbLogUtils.i("OrderInfoBean", "tel " + tel);
        AbLogUtils.i("OrderInfoBean", "phone " + phone);
        AbLogUtils.i("OrderInfoBean", "birth " + birth);
        AbLogUtils.i("OrderInfoBean", "star " + star);
        AbLogUtils.i("OrderInfoBean", "eval " + eval);
        AbLogUtils.i("OrderInfoBean", "helperID" + helperID);
        AbLogUtils.i("OrderInfoBean", "level " + level);
        AbLogUtils.i("OrderInfoBean", "work " + work);
        AbLogUtils.i("OrderInfoBean", "exam " + exam);
        AbLogUtils.i("OrderInfoBean", "statu " + statu);
        // Writes two lines per photo. If photoimg has been set to null, this loop throws
        // NullPointerException, since the field initializer is its only guard.
        for (MyPhotoAlbumBean my : photoimg) {
            AbLogUtils.i("OrderInfoBean", "id:" + my.id);
            AbLogUtils.i("OrderInfoBean", "img:" + my.img);
        }
    }
}
