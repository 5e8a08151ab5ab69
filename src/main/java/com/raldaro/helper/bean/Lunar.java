/*
 * Serializable holder of three int date parts and isleap, all 0 or false until set.
 */
package com.raldaro.helper.bean;

import java.io.Serializable;

/**
 * 阴历类
 */
public class Lunar implements Serializable {
    public int lunarYear;
    public int lunarMonth;
    public int lunarDay;
    public boolean isleap;

}
