/*
 * Pairs a uid with an OrderListBean list that starts empty, not null.
 */
package com.raldaro.helper.bean;

import java.util.ArrayList;
import java.util.List;

public class InformationAlbumBean {
    public String uid;
    public List<OrderListBean> img_list = new ArrayList<OrderListBean>();
}
