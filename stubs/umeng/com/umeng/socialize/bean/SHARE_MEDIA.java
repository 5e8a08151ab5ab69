// Stand-in of the Umeng social SDK's platform enum for this app: only WeChat is used.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
