/*
 * Broad result holder made of independent string fields and three lists, myorder, photoimg and
 * orderid_list. The lists start empty rather than null, so any subset of fields may be filled and
 * the lists can still be iterated.
 */
package com.raldaro.helper.bean;

import java.util.ArrayList;
import java.util.List;

public class SimpleResultBean {
    public String uid;
    public String result;
    public String orderid;
    public String version;
    public String download;//是否需要下载
    public String image;
    public List<MyOrderBean> myorder = new ArrayList<MyOrderBean>();
    public List<MyPhotoAlbumBean> photoimg = new ArrayList<MyPhotoAlbumBean>();
    /**
     * Holds full OrderInfoBean records, whereas OrderListAllBean.orderid_list holds only
     * OrderListBean ids.
     */
    public List<OrderInfoBean> orderid_list = new ArrayList<OrderInfoBean>();
    public String star;
    public String age;
    public String jobname;
    public String exam;
    public String type1;
    public String type2;
    public String size;

    public String sum;
    public String room;
    public String santai;
    public String seat;
    public String tel;
    public String barname;
    public String imageurl;
    public String feature;
    public String level;
}
