/*
 * Serializable record of one order, kept as string fields plus a mydecar list of
 * OrderInfoGoodsBean goods that starts empty. myToString is its only method and writes the
 * contents to the log.
 */
package com.raldaro.helper.bean;

import com.raldaro.helper.utils.AbLogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyOrderBean implements Serializable {
    public String did;
    public String myname;
    public String createdate;
    public String image;
    public String room;
    public String katai;
    public String sum;
    public String er;
    public String tel;
    public String beizu;
    public String shijian;
    public String type;
    public String santai;
    public List<OrderInfoGoodsBean> mydecar = new ArrayList<OrderInfoGoodsBean>();
    public String compareTime;


    /**
     * Writes one log line per field through AbLogUtils.i under tag MyOrderBean, then four lines
     * for each mydecar entry; santai and compareTime are not printed, and nothing is returned.
     */
    public void myToString() {
        AbLogUtils.i("MyOrderBean", "did:" + did);
        AbLogUtils.i("MyOrderBean", "myname " + myname);
        AbLogUtils.i("MyOrderBean", "createdate " + createdate);
        AbLogUtils.i("MyOrderBean", "image " + image);
        AbLogUtils.i("MyOrderBean", "room " + room);
        AbLogUtils.i("MyOrderBean", "katai " + katai);
        AbLogUtils.i("MyOrderBean", "sum " + sum);
        AbLogUtils.i("MyOrderBean", "er " + er);
        AbLogUtils.i("MyOrderBean", "tel " + tel);
        AbLogUtils.i("MyOrderBean", "beizu " + beizu);
        AbLogUtils.i("MyOrderBean", "shijian " + shijian);
        AbLogUtils.i("MyOrderBean", "type" + type);
        // If mydecar has been set to null, this loop throws NullPointerException, since the field
        // initializer is the only thing that makes it non-null.
        for (OrderInfoGoodsBean car : mydecar) {
            AbLogUtils.i("MyOrderBean", "car.flag" + car.flag);
            AbLogUtils.i("MyOrderBean", "car.name" + car.name);
            AbLogUtils.i("MyOrderBean", "car.num" + car.num);
            AbLogUtils.i("MyOrderBean", "car.pricen" + car.pricen);
        }
    }

}
