// Stand-in of the Xiaomi push SDK's receiver base for this app: turns a delivered intent's "key_message" extra (a MiPushMessage or MiPushCommandMessage) into the matching callback.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String EXTRA_MESSAGE = "key_message";

	@Override
	public final void onReceive(Context context, Intent intent) {
		Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
		if (message instanceof MiPushCommandMessage) {
			MiPushCommandMessage command = (MiPushCommandMessage) message;
			if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
				onReceiveRegisterResult(context, command);
			}
			onCommandResult(context, command);
		} else if (message instanceof MiPushMessage) {
			MiPushMessage pushMessage = (MiPushMessage) message;
			if (pushMessage.getPassThrough() == 1) {
				onReceivePassThroughMessage(context, pushMessage);
			} else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
				onNotificationMessageArrived(context, pushMessage);
			} else {
				onNotificationMessageClicked(context, pushMessage);
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
