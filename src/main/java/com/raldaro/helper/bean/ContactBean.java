/*
 * Holds one contact record as an xUtils table row: phone and name-sort keys, Gregorian and lunar
 * birthdays, a linked alarm, reminder days and message text. The class is both an Observable and
 * an Observer so that a checked flag can be shared. changeChecked flips the flag and notifies
 * registered observers, while update lets another Observable push a Boolean into it. clone builds
 * a fresh bean through the setters instead of Object.clone. Java serialization covers only this
 * class's own fields, because Observable is not Serializable, so a deserialized bean starts with
 * no observers.
 */
package com.raldaro.helper.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * 通讯录实体类
 */
@Table(name = "ContactBean")
public class ContactBean extends Observable implements Observer, Serializable {

    /**
     * Kept fixed so that serialized beans stay readable after recompiling, as long as the fields
     * stay compatible; changing it makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * xUtils uses this string as the primary key without generating it, so id must be set before
     * the bean is saved, and no two saved rows can share one id.
     */
    @Id
    @NoAutoIncrement
    private String id;//加入集合的时间戳，唯一不变
    @Column(column = "userid")
    private int userid;//与哪位用户同步
    @Column(column = "contactId")
    private int contactId;//联系人ID
    @Column(column = "desplayName")
    private String desplayName;//联系人全名
    @Column(column = "phoneNum")
    private String phoneNum;//联系人电话
    @Column(column = "sortKey")
    private String sortKey;
    @Column(column = "lookUpKey")
    private String lookUpKey;
    @Column(column = "formattedNumber")
    private String formattedNumber;
    @Column(column = "pinyin")
    private String pinyin;
    @Column(column = "gBirthday")
    private String gBirthday;//公历生日
    @Column(column = "nBirthday")
    private String nBirthday;//农历生日
    @Column(column = "birthdayType")
    private int birthdayType;//使用公历，农历，还是不使用（0,1,2）默认不使用
    @Column(column = "cTime")
    private String cTime;//操作时间
    @Column(column = "alarmid")
    private String alarmid;//关联闹钟ID
    @Column(column = "remindDays")
    private String remindDays;//用户设置提醒的天数
    @Column(column = "picPhoto")
    private String picPhoto;//联系人生日encode后的图片
    @Column(column = "sex")
    private int sex;//联系人性别，0默认 1男 2女
    @Column(column = "state")
    private int state;//操作状态
    @Column(column = "content")
    private String content;//短信内容
    @Column(column = "matter")
    private String matter;//自定义事项
    @Column(column = "remarks")
    private String remarks;//备注
    @Column(column = "photoWall")
    private String photoWall;//照片墙
    @Column(column = "type")
    private int type;//短信类型
    /**
     * Public and without a column annotation; the constructors, clone and toString all leave it
     * out.
     */
    public String result;
    /**
     * Starts at 0L rather than null for beans made by the no-argument or short constructor; the
     * full constructor overwrites it with whatever is passed, null included.
     */
    @Column(column = "photoId")
    private Long photoId = 0l;//联系人头像ID
    /**
     * Carries no column annotation; it is set through the full constructor or setDistanceDays, and
     * clone does not copy it.
     */
    private int distanceDays;//距离生日天数

    /**
     * Carries no column annotation; changeChecked toggles it, update overwrites it, and clone does
     * not copy it.
     */
    private boolean isChecked;//联系人是否选中：修改闹钟查询所有数据时使用



    /**
     * Used by clone, which fills the fields afterwards through setters; every field starts at its
     * Java default, except photoId at 0L.
     */
    public ContactBean() {
    }

    /**
     * Assigns every field except result one to one, with no checks, so a null photoId here
     * replaces the 0L default.
     */
    public ContactBean(String id, int userid, int contactId, String desplayName, String phoneNum, String sortKey, Long photoId, String lookUpKey, String formattedNumber, String pinyin, String gBirthday, String nBirthday, int birthdayType, String cTime, String alarmid, String remindDays, String picPhoto, int sex, int state, String content, String matter, String remarks, String photoWall, int type, int distanceDays, boolean isChecked) {
        this.id = id;
        this.userid = userid;
        this.contactId = contactId;
        this.desplayName = desplayName;
        this.phoneNum = phoneNum;
        this.sortKey = sortKey;
        this.photoId = photoId;
        this.lookUpKey = lookUpKey;
        this.formattedNumber = formattedNumber;
        this.pinyin = pinyin;
        this.gBirthday = gBirthday;
        this.nBirthday = nBirthday;
        this.birthdayType = birthdayType;
        this.cTime = cTime;
        this.alarmid = alarmid;
        this.remindDays = remindDays;
        this.picPhoto = picPhoto;
        this.sex = sex;
        this.state = state;
        this.content = content;
        this.matter = matter;
        this.remarks = remarks;
        this.photoWall = photoWall;
        this.type = type;
        this.distanceDays = distanceDays;
        this.isChecked = isChecked;
    }

    /**
     * Argument order differs from field order: id, name, type, picPhoto, sex, remindDays, state,
     * userid. All other fields keep their defaults, e.g. phoneNum and the birthdays stay null,
     * birthdayType stays 0 and photoId stays 0L.
     */
    public ContactBean(String id, String desplayName, int type, String picPhoto, int sex, String remindDays, int state, int userid) {
        this.desplayName = desplayName;
        this.id = id;
        this.type = type;
        this.picPhoto = picPhoto;
        this.sex = sex;
        this.remindDays = remindDays;
        this.state = state;
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMatter() {
        return matter;
    }

    public void setMatter(String matter) {
        this.matter = matter;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPhotoWall() {
        return photoWall;
    }

    public void setPhotoWall(String photoWall) {
        this.photoWall = photoWall;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getDesplayName() {
        return desplayName;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getPicPhoto() {
        return picPhoto;
    }

    public void setPicPhoto(String picPhoto) {
        this.picPhoto = picPhoto;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public int getDistanceDays() {
        return distanceDays;
    }

    public void setDistanceDays(int distanceDays) {
        this.distanceDays = distanceDays;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Sets the flag silently; unlike changeChecked it does not mark the bean changed or notify
     * observers.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getgBirthday() {
        return gBirthday;
    }

    public void setgBirthday(String gBirthday) {
        this.gBirthday = gBirthday;
    }

    public String getnBirthday() {
        return nBirthday;
    }

    public void setnBirthday(String nBirthday) {
        this.nBirthday = nBirthday;
    }

    public int getBirthdayType() {
        return birthdayType;
    }

    public void setBirthdayType(int birthdayType) {
        this.birthdayType = birthdayType;
    }

    public String getRemindDays() {
        return remindDays;
    }

    public void setRemindDays(String remindDays) {
        this.remindDays = remindDays;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getcTime() {
        return cTime;
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }



    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAlarmid() {
        return alarmid;
    }

    public void setAlarmid(String alarmid) {
        this.alarmid = alarmid;
    }

    /**
     * Copies field references through the setters, so the String fields and photoId are shared
     * with this bean, which is harmless since String and Long are immutable. alarmid, state,
     * distanceDays, isChecked and result are not copied and keep their defaults, and the copy
     * starts with no observers. The public override returning ContactBean lets callers skip the
     * cast and the CloneNotSupportedException handling of Object.clone.
     */
    @Override
    public ContactBean clone() {
        ContactBean contactBean = new ContactBean();
        contactBean.setId(this.id);
        contactBean.setContactId(this.contactId);
        contactBean.setDesplayName(this.desplayName);
        contactBean.setPhoneNum(this.phoneNum);
        contactBean.setSortKey(this.sortKey);
        contactBean.setPhotoId(this.photoId);
        contactBean.setLookUpKey(this.lookUpKey);
        contactBean.setFormattedNumber(this.formattedNumber);
        contactBean.setPinyin(this.pinyin);
        contactBean.setgBirthday(this.gBirthday);
        contactBean.setnBirthday(this.nBirthday);
        contactBean.setBirthdayType(this.birthdayType);
        contactBean.setcTime(this.cTime);
        contactBean.setRemindDays(this.remindDays);
        contactBean.setPicPhoto(this.picPhoto);
        contactBean.setSex(this.sex);
        contactBean.setContent(this.content);
        contactBean.setMatter(this.matter);
        contactBean.setRemarks(this.remarks);
        contactBean.setPhotoWall(this.photoWall);
        contactBean.setType(this.type);
        contactBean.setUserid(this.userid);
        return contactBean;
    }

    /**
     * Applies the argument only when it is a Boolean, and does so without notifying this bean's
     * own observers. Any other argument, including the null that a no-argument notifyObservers
     * call passes, leaves the flag unchanged.
     */
    @Override
    public void update(Observable observable, Object object) {
        if (object instanceof Boolean) {
            this.isChecked = ((Boolean) object).booleanValue();
        }
    }

    /**
     * Flips the flag, then marks the Observable changed. The setChanged call is required because
     * notifyObservers does nothing unless that mark is set, and it clears the mark after
     * notifying. Observers receive a null argument, so a ContactBean observing this one ignores
     * the call in update.
     */
    public void changeChecked() {
        this.isChecked = !isChecked;
        this.setChanged();
        this.notifyObservers();
    }

    /**
     * Lists every field except result, for logging; picPhoto is printed in full, however long.
     */
    @Override
    public String toString() {
        return "ContactBean [id=" + id + ", userid=" + userid + ", contactId="
                + contactId + ", desplayName=" + desplayName + ", phoneNum="
                + phoneNum + ", sortKey=" + sortKey + ", photoId=" + photoId
                + ", lookUpKey=" + lookUpKey + ", formattedNumber="
                + formattedNumber + ", pinyin=" + pinyin + ", gBirthday="
                + gBirthday + ", nBirthday=" + nBirthday + ", birthdayType="
                + birthdayType + ", cTime=" + cTime + ", alarmid=" + alarmid
                + ", remindDays=" + remindDays + ", picPhoto=" + picPhoto
                + ", sex=" + sex + ", state=" + state + ", content=" + content
                + ", matter=" + matter + ", remarks=" + remarks
                + ", photoWall=" + photoWall + ", type=" + type
                + ", distanceDays=" + distanceDays + ", isChecked=" + isChecked
                + "]";
    }
}
