package com.raldaro.helper.listener;

/**
 * Implemented by views that report whether a pull-down or pull-up gesture may start.
 */
public interface Pullable {
	/**
     * 判断是否可以下拉。
     *
     * @return 如果可以下拉返回true，否则返回false
     */
    boolean canPullDown();
     
    /**
     * 判断是否可以上拉。
     *
     * @return 如果可以上拉返回true，否则返回false
     */
    boolean canPullUp();
}
