/*
 * Record stored through xUtils as table SecretaryBean, keyed by a string id that the caller must
 * supply because @NoAutoIncrement is set. Its fields hold a user id, a time bucket, content, a
 * repetition count, a datetime string and an advance time, each with a plain getter and setter.
 * distancedays is extra state: neither constructor sets it and toString leaves it out.
 */
package com.raldaro.helper.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "SecretaryBean")
public class SecretaryBean implements Serializable {

    /**
     * Fixing the value at 1L stops the runtime from deriving one from the class shape, so adding a
     * field does not by itself reject older serialized data.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @NoAutoIncrement
    private String id;
    private String userid;
    private String timebucket;//时间段
    private String content;
    /**
     * A plain int with no range check here; a default-constructed bean holds 0.
     */
    private int repetitiondays;//重复次数 0：一次 -1：不限制 其他数字
    private String datetime;
    private String aheadoftime;//提前的时间

    /**
     * Neither constructor sets this field, so it stays 0 until setDistancedays runs.
     */
    private int distancedays;//离当天多少天

    public SecretaryBean() {

    }

    /**
     * Sets every field except distancedays, which keeps 0.
     */
    public SecretaryBean(String id, String userid, String timebucket, String content, int repetitiondays, String datetime, String aheadoftime) {
        this.id = id;
        this.userid = userid;
        this.timebucket = timebucket;
        this.content = content;
        this.repetitiondays = repetitiondays;
        this.datetime = datetime;
        this.aheadoftime = aheadoftime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getTimebucket() {
        return timebucket;
    }

    public void setTimebucket(String timebucket) {
        this.timebucket = timebucket;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRepetitiondays() {
        return repetitiondays;
    }

    public void setRepetitiondays(int repetitiondays) {
        this.repetitiondays = repetitiondays;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getAheadoftime() {
        return aheadoftime;
    }

    public void setAheadoftime(String aheadoftime) {
        this.aheadoftime = aheadoftime;
    }

    public int getDistancedays() {
        return distancedays;
    }

    public void setDistancedays(int distancedays) {
        this.distancedays = distancedays;
    }

    /**
     * Omits distancedays, so two beans that differ only there print the same text.
     */
    @Override
    public String toString() {
        return "SecretaryBean [id=" + id + ", userid=" + userid + ", timebucket=" + timebucket + ", content=" + content + ", repetitiondays=" + repetitiondays + ", datetime=" + datetime
                + ", aheadoftime=" + aheadoftime + "]";
    }

}
