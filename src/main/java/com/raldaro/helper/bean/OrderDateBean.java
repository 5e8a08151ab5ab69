/*
 * Plain holder for one date entry: date, lunar and weekday strings, a count and a selection flag.
 */
package com.raldaro.helper.bean;

public class OrderDateBean {
    public String date;
    public String lunar;
    public int count;
    public String type;
    public String day;
    public boolean isSelect;
    public String weekDay;
}
