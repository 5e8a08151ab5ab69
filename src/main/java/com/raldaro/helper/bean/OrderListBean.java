/*
 * Wraps one orderid string; InformationAlbumBean and OrderListAllBean hold lists of it.
 */
package com.raldaro.helper.bean;

public class OrderListBean {
    public String orderid;
}
