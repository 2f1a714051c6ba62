package com.lorbevo.temperature.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands every broadcast it is registered for to the screen's Receive callback.
 */
public class MyReceiver extends BroadcastReceiver {

	private Receive receive;

	public void setOnReceive(Receive receive) {
		this.receive = receive;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (receive != null) {
			receive.callBack(context, intent);
		}
	}

	public interface Receive {
		void callBack(Context context, Intent intent);
	}
}
