// Stand-in of the Xiaomi push SDK's message for this app: what PushMessageReceiver hands to its callbacks.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
	private String content;
	private String topic;
	private String alias;
	private int passThrough;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** 1 for a pass-through message, 0 for a notification. */
	public int getPassThrough() {
		return passThrough;
	}

	public void setPassThrough(int passThrough) {
		this.passThrough = passThrough;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias
				+ ", passThrough=" + passThrough + "}";
	}
}
