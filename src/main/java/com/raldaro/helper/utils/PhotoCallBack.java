package com.raldaro.helper.utils;

/**
 * 异步处理图片,上传到网络的回调函数
 */
public interface PhotoCallBack {

	/**
	 * 成功回调函数
	 * @param dirPath  文件夹路径 
	 */
	public void Success(String dirPath);
	
	/**
	 * 失败回调函数
	 * @param errorMsg
	 */
	public void Failed(String errorMsg);
}
