/*
 * Holds a package-private desc list of CareBean entries that starts as an empty ArrayList, not
 * null.
 */
package com.raldaro.helper.bean;

import java.util.ArrayList;
import java.util.List;

public class CareResultBean {	
	List<CareBean> desc=new ArrayList<CareBean>();
	
	public List<CareBean> getDesc() {
		return desc;
	}

	public void setDesc(List<CareBean> desc) {
		this.desc = desc;
	}

}
