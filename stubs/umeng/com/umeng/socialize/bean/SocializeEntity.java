// Stand-in of the Umeng social SDK's entity for this app: names the service descriptor a callback is about.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
