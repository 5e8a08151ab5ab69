// Stand-in of the Xiaomi push SDK's client for this app: the register command's name; there is no push server here.
package com.xiaomi.mipush.sdk;

public abstract class MiPushClient {
	public static final String COMMAND_REGISTER = "register";
}
