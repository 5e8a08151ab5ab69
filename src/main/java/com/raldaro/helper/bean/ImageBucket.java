/*
 * count starts at 0, and nothing here ties it to imageList, which starts null.
 */
package com.raldaro.helper.bean;

import java.util.List;

/**
 * 封装一个文件夹中的所有图片
 */
public class ImageBucket {
  // 文件夹里所有图片的个数
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;
}
