/*
 * Holds app-wide static state shared across screens: the signed-in user, three Activity
 * references, two mutable flags, fixed Chinese option lists, request and result codes, image paths
 * and two storage image URLs. Every field is static, so any code that writes one changes it for
 * all readers until the process ends.
 */
package com.raldaro.helper.constant;

import android.app.Activity;

import com.raldaro.helper.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static Activity WorkplaceActivity,WorkplaceActivity2,WorkplaceActivity3;
	public static boolean DEBUG_LOGIN = false;
	private static UserBean mUser;

	/**
	 * Returns whatever setUser last stored, or null if it has not been called yet.
	 */
	public static UserBean getUser() {
		return mUser;
	}

	public static void setUser(UserBean user) {
		mUser = user;
	}

    public static boolean IS_SEARCHING_CONTACTS = false;
	/**
	 * Builds a fresh list on each call, so a caller can change its copy without affecting other
	 * callers. The labels are phone number, email, position, company, address and website, in that
	 * index order.
	 */
	public static List<String> getParents() {
		List<String> parent = new ArrayList<String>();
		parent.add("手机号");
		parent.add("邮箱");
		parent.add("职位");
		parent.add("公司");
		parent.add("地址");
		parent.add("网址");
		return parent;
	}
	
	public static List<String> getSex() {
		List<String> parent = new ArrayList<String>();
		parent.add("男");
		parent.add("女");
		return parent;
	}
	
	public static List<String> getCareNoSet() {
		List<String> parent = new ArrayList<String>();
		parent.add("一周以内未订台");
		parent.add("一周以上未订台");
		parent.add("一个月以上未订台");
		return parent;
	}

	public static final int NOTBIRTHDAYFRAGMENT = 1,HAVEBIRTHDAYFRAGMENT = 2,EXISTSECRETARYFRAGMENT = 3,
			IMAGEGRIDACTIVITY = 4112,SELECTPICACTIVITY = 4111,MODIFYHEAD = 5111;
	public static final int IMAGEGRIDACTIVITYB = 4113,SELECTPICACTIVITYB = 4114,REFRESH_SERVER = 5112,REFRESH_ORDER_MONTH = 5113;
	public static final int INDEX_SHOW_LOGIN = 6112,INDEX_AUTO_LOGIN = 6113;

	/**
	 * Reminder choices in this exact index order, which is not sorted by lead time, so code that
	 * maps a selected position back to an option depends on it.
	 */
	public static List<String> getRemind() {
		List<String> parent = new ArrayList<String>();
		parent.add("当天");
		parent.add("提前一周");
		parent.add("提前一天");
		parent.add("提前二周");
		parent.add("提前三天");
		parent.add("提前一个月");
		parent.add("不提醒");
		return parent;
	}
	private static String[] dateList;
	private static ArrayList<String> year_list_old = new ArrayList<String>();
	public static String PATH_PIC = "";
	public static String PATH_CARDS = "";
	private static ArrayList<String> month_list_old = new ArrayList<String>();
	private static ArrayList<String> day_list_old= new ArrayList<String>();

	public static final String FATHER = "http://storage.example/uploads%2Ficon_father.png";
	public static final String MOTHER = "http://storage.example/uploads%2Ficon_mother.png";
}
