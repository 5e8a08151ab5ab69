/*
 * isSelected starts false and the three strings start null; the class is Serializable.
 */
package com.raldaro.helper.bean;

import java.io.Serializable;

/**
 * 封装每张图片的路径、id号、是否被选中
 */
public class ImageItem implements Serializable {
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
	public String imageId;
}
