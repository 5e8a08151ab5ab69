/*
 * Three int date parts, day, month and year, all 0 until set.
 */
package com.raldaro.helper.bean;

import java.io.Serializable;

/**
 * 阳历类
 */
public class Solar implements Serializable {
    public int solarDay;
    public int solarMonth;
    public int solarYear;

}
