/*
 * Mutable bean with an int mid, a name, an image string, two int counters sums and monthsum, a
 * shijian string and a phone string, all reached through getters and setters. The six-argument
 * constructor sets everything except phone, which stays null until setPhone runs. The no-argument
 * constructor leaves strings null and ints 0. CareResultBean keeps a list of these.
 */
package com.raldaro.helper.bean;

public class CareBean {

	private int mid;
	private String myname;
	private String image;
	private int sums;
	private int monthsum;
	private String shijian;
	private String phone;

	public CareBean() {

	}

	public CareBean(int mid, String myname, String image, int sums, int monthsum, String shijian) {
		super();
		this.mid = mid;
		this.myname = myname;
		this.image = image;
		this.sums = sums;
		this.monthsum = monthsum;
		this.shijian = shijian;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getMyname() {
		return myname;
	}

	public void setMyname(String myname) {
		this.myname = myname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getSums() {
		return sums;
	}

	public void setSums(int sums) {
		this.sums = sums;
	}

	public int getMonthsum() {
		return monthsum;
	}

	public void setMonthsum(int monthsum) {
		this.monthsum = monthsum;
	}

	public String getShijian() {
		return shijian;
	}

	public void setShijian(String shijian) {
		this.shijian = shijian;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
