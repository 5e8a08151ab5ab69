/*
 * Wraps a list of BirthdayBean entries under the name result; the list starts empty rather than
 * null, so it can be iterated at once.
 */
package com.raldaro.helper.bean;

import java.util.ArrayList;
import java.util.List;

public class BirthdayResultBean {
	private List<BirthdayBean> result=new ArrayList<BirthdayBean>();

	public List<BirthdayBean> getResult() {
		return result;
	}

	public void setResult(List<BirthdayBean> result) {
		this.result = result;
	}

}
