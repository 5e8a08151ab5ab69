// Stand-in of the Getui push SDK's client for this app: no push server here; messages reach PushDemoReceiver as the broadcasts the SDK sends ("action" 10001 + "payload", 10002 + "clientid").
package com.igexin.sdk;

import android.content.Context;
import android.text.TextUtils;

public class PushManager {
	private static PushManager instance;

	private Context context;
	private String alias;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean bindAlias(Context context, String alias) {
		if (this.context == null || TextUtils.isEmpty(alias)) {
			return false;
		}
		this.alias = alias;
		return true;
	}

	public boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias == null || !alias.equals(this.alias)) {
			return false;
		}
		this.alias = null;
		return true;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return this.context != null && taskid != null && messageid != null && actionid >= 90001 && actionid <= 90999;
	}
}
