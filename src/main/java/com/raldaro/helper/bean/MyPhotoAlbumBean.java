/*
 * Serializable pair of id and img strings, used in the photoimg lists of UserBean and
 * SimpleResultBean.
 */
package com.raldaro.helper.bean;

import java.io.Serializable;

public class MyPhotoAlbumBean implements Serializable {
    public String id;
    public String img;
}
