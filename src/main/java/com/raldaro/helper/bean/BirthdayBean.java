/*
 * Holds one contact's photo image, phone number and two birthday strings, nbirthday and gbirthday,
 * as a mutable bean. It is filled through the four-argument constructor, or through the
 * no-argument one followed by setters, and BirthdayResultBean keeps a list of them.
 */
package com.raldaro.helper.bean;

public class BirthdayBean {
	
	private String photoImage;
	private String tel;
	private String nbirthday;
	private String gbirthday;
	
	/**
	 * Leaves all four fields null until setters run.
	 */
	public BirthdayBean(){
		
	}
	
	public BirthdayBean(String photoImage, String tel, String nbirthday, String gbirthday) {
		this.photoImage=photoImage;
		this.tel=tel;
		this.nbirthday=nbirthday;
		this.gbirthday=gbirthday;
	}

	public String getPhotoImage() {
		return photoImage;
	}

	public void setPhotoImage(String photoImage) {
		this.photoImage = photoImage;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}


	public String getNbirthday() {
		return nbirthday;
	}

	public void setNbirthday(String nbirthday) {
		this.nbirthday = nbirthday;
	}

	public String getGbirthday() {
		return gbirthday;
	}

	public void setGbirthday(String gbirthday) {
		this.gbirthday = gbirthday;
	}

}
