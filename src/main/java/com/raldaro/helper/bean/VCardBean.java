/*
 * Plain holder for the fields recognized from a business card. It has no persistence or
 * serialization of its own, and every field is a String that may be null.
 */
package com.raldaro.helper.bean;

/**
 * 名片识别结果
 */
public class VCardBean {

	private String name;//姓名
	/**
	 * Several numbers share one comma-separated string, the same form SystemContactBean uses for
	 * phoneNum.
	 */
	private String phone;//电话，多个用逗号分隔
	private String mail;//邮箱
	private String company;//公司
	private String department;//职位
	private String address;//地址
	private String website;//网址

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	@Override
	public String toString() {
		// Debug form listing every field, with null fields printed as "null".
		return "VCardBean [name=" + name + ", phone=" + phone + ", mail=" + mail + ", company="
				+ company + ", department=" + department + ", address=" + address + ", website="
				+ website + "]";
	}
}
