/*
 * Describes one order stored through xUtils as table OrderInfoBean, with an int id key, mostly
 * string fields and a mycar list of OrderInfoGoodsBean goods that starts empty. myToString writes
 * most fields to the log. mySave builds a new instance from another one: each string it copies
 * that is null or empty becomes "", and a null mycar becomes an empty list. Fields that mySave
 * skips keep their default values on the copy.
 */
package com.raldaro.helper.bean;

import android.text.TextUtils;

import com.raldaro.helper.utils.AbLogUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "OrderInfoBean")
public class OrderInfoBean implements Serializable {
    @Id
    public int id;
    /**
     * mySave does not copy explain, so it stays null on the copy.
     */
    public String explain;
    public String uid;
    public String orderid;
    public String name;
    public String url;
    public String phone;
    public String seat;
    public String room;
    public String people;
    public String date;
    public String time;
    public String car;
    public String memo;
    /**
     * Starts empty. mySave hands this same list object to its copy instead of duplicating it, so a
     * change made through either bean shows in both.
     */
    public List<OrderInfoGoodsBean> mycar = new ArrayList<OrderInfoGoodsBean>();
    public String day;
    public String weekDay;
    public String type;
    public String isConfirm;
    public String isCheck;
    public String santai;
    /**
     * mySave skips isSaveContact, customid and compareTime, which leaves 0, null and null on the
     * copy.
     */
    public int isSaveContact;
    public String customid;
    public String compareTime;

    /**
     * Logs under tag OrderInfoBean: the scalar fields first, then four lines for each mycar entry,
     * then isConfirm, isCheck, customid and compareTime; car, memo, type, santai and isSaveContact
     * are not printed.
     */
    public void myToString() {
        AbLogUtils.i("OrderInfoBean", "id " + id);
        AbLogUtils.i("OrderInfoBean", "explain " + explain);
        AbLogUtils.i("OrderInfoBean", "uid " + uid);
        AbLogUtils.i("OrderInfoBean", "orderid " + orderid);
        AbLogUtils.i("OrderInfoBean", "name " + name);
        AbLogUtils.i("OrderInfoBean", "url " + url);
        AbLogUtils.i("OrderInfoBean", "phone " + phone);
        AbLogUtils.i("OrderInfoBean", "seat " + seat);
        AbLogUtils.i("OrderInfoBean", "room " + room);
        AbLogUtils.i("OrderInfoBean", "people " + people);
        AbLogUtils.i("OrderInfoBean", "date " + date);
        AbLogUtils.i("OrderInfoBean", "time " + time);
        AbLogUtils.i("OrderInfoBean", "day " + day);
        AbLogUtils.i("OrderInfoBean", "weekDay" + weekDay);
        // A null mycar makes this loop throw NullPointerException; a bean returned by mySave
        // always has a non-null list.
        for (OrderInfoGoodsBean car : mycar) {
            AbLogUtils.i("OrderInfoBean", "car.flag" + car.flag);
            AbLogUtils.i("OrderInfoBean", "car.name" + car.name);
            AbLogUtils.i("OrderInfoBean", "car.num" + car.num);
            AbLogUtils.i("OrderInfoBean", "car.pricen" + car.pricen);
        }
        AbLogUtils.i("OrderInfoBean", "isConfirm:" + isConfirm);
        AbLogUtils.i("OrderInfoBean", "isCheck:" + isCheck);
        AbLogUtils.i("OrderInfoBean", "customid:" + customid);
        AbLogUtils.i("OrderInfoBean", "compareTime:" + compareTime);

    }

    /**
     * Reads only from the argument, never from this, and returns a fresh bean. bean must be
     * non-null, or reading its first field throws. Example: bean.name null and bean.room "A1" give
     * a copy with name "" and room "A1".
     */
    public OrderInfoBean mySave(OrderInfoBean bean) {
        OrderInfoBean mBean = new OrderInfoBean();
        // TextUtils.isEmpty is true for both null and "", so each block below turns either case
        // into "". A non-empty value, even one made only of spaces, is copied unchanged.
        if (TextUtils.isEmpty(bean.uid)) {
            mBean.uid = "";
        } else {
            mBean.uid = bean.uid;
        }
        if (TextUtils.isEmpty(bean.orderid)) {
            mBean.orderid = "";
        } else {
            mBean.orderid = bean.orderid;
        }
        if (TextUtils.isEmpty(bean.name)) {
            mBean.name = "";
        } else {
            mBean.name = bean.name;
        }
        if (TextUtils.isEmpty(bean.url)) {
            mBean.url = "";
        } else {
            mBean.url = bean.url;
        }
        if (TextUtils.isEmpty(bean.phone)) {
            mBean.phone = "";
        } else {
            mBean.phone = bean.phone;
        }
        if (TextUtils.isEmpty(bean.seat)) {
            mBean.seat = "";
        } else {
            mBean.seat = bean.seat;
        }
        if (TextUtils.isEmpty(bean.room)) {
            mBean.room = "";
        } else {
            mBean.room = bean.room;
        }
        if (TextUtils.isEmpty(bean.people)) {
            mBean.people = "";
        } else {
            mBean.people = bean.people;
        }
        if (TextUtils.isEmpty(bean.date)) {
            mBean.date = "";
        } else {
            mBean.date = bean.date;
        }
        if (TextUtils.isEmpty(bean.time)) {
            mBean.time = "";
        } else {
            mBean.time = bean.time;
        }
        if (TextUtils.isEmpty(bean.car)) {
            mBean.car = "";
        } else {
            mBean.car = bean.car;
        }
        if (TextUtils.isEmpty(bean.memo)) {
            mBean.memo = "";
        } else {
            mBean.memo = bean.memo;
        }

        // mycar is checked for null only. An empty list passes through as the same object, while
        // null becomes a new empty ArrayList, so myToString's loop can run on the copy.
        if (bean.mycar == null) {
            mBean.mycar = new ArrayList<OrderInfoGoodsBean>();
        } else {
            mBean.mycar = bean.mycar;
        }
        if (TextUtils.isEmpty(bean.day)) {
            mBean.day = "";
        } else {
            mBean.day = bean.day;
        }
        if (TextUtils.isEmpty(bean.weekDay)) {
            mBean.weekDay = "";
        } else {
            mBean.weekDay = bean.weekDay;
        }

        if (TextUtils.isEmpty(bean.type)) {
            mBean.type = "";
        } else {
            mBean.type = bean.type;
        }

        if (TextUtils.isEmpty(bean.isConfirm)) {
            mBean.isConfirm = "";
        } else {
            mBean.isConfirm = bean.isConfirm;
        }

        if (TextUtils.isEmpty(bean.isCheck)) {
            mBean.isCheck = "";
        } else {
            mBean.isCheck = bean.isCheck;
        }

        if (TextUtils.isEmpty(bean.santai)) {
            mBean.santai = "";
        } else {
            mBean.santai = bean.santai;
        }
        return mBean;
    }
}
