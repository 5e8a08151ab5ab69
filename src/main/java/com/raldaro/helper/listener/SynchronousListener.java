package com.raldaro.helper.listener;

/**
 * 加载同步数据的监听器
 */
public interface SynchronousListener {

    /**返回结果*/
    public void resultInt(String onJsonObject);

}
