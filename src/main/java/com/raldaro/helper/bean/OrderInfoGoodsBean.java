/*
 * One goods line stored through xUtils as table OrderInfoGoodsBean under an int id key; num and
 * pricen are strings, not numbers.
 */
package com.raldaro.helper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "OrderInfoGoodsBean")
public class OrderInfoGoodsBean implements Serializable {
    @Id
    public int id;
    public String name;
    public String num;
    public String pricen;
    public String orderid;
    public String flag;
    public String pid;
}
