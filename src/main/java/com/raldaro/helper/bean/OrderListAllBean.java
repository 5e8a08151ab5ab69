/*
 * Pairs a uid with an OrderListBean list that starts empty, not null.
 */
package com.raldaro.helper.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderListAllBean {
    public List<OrderListBean> orderid_list = new ArrayList<OrderListBean>();
    public String uid;
}
