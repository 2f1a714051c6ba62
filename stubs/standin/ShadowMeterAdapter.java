/*
 * Part of the stand-in meter (see StandInMeter): the phone's Bluetooth adapter under Robolectric,
 * whose classic discovery announces the meters in range, as a radio would, and finishes after 12 s
 * or when cancelled.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@Implements(BluetoothAdapter.class)
public class ShadowMeterAdapter extends ShadowBluetoothAdapter {

	private static final long DISCOVERY_MILLIS = 12000;

	/**
	 * Counts discoveries, so that an old round's timeout does not end a newer one.
	 */
	private int round;

	@Implementation
	@Override
	protected boolean startDiscovery() {
		super.startDiscovery();
		final int started = ++round;
		StandInMeter.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		StandInMeter.discovered();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (started == round) {
					cancelDiscovery();
				}
			}
		}, DISCOVERY_MILLIS);
		return true;
	}

	@Implementation
	@Override
	protected boolean cancelDiscovery() {
		if (isDiscovering()) {
			super.cancelDiscovery();
			StandInMeter.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
		return true;
	}
}
