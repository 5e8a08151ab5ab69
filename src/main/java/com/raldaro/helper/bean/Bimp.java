/*
 * Holds the picked image paths in one static list shared across the whole app process.
 */
package com.raldaro.helper.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器已选图片的路径
 */
public class Bimp {

	public static List<String> drrs = new ArrayList<String>();
}
