/*
 * Part of the stand-in meter (see StandInMeter): a remote Bluetooth device under Robolectric. Its
 * RFCOMM sockets (secure or not, Robolectric shadows only the secure call) and bond requests go to
 * the stand-in meter.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowMeterDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
		return StandInMeter.accept(device);
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		return StandInMeter.accept(device);
	}

	@Implementation
	@Override
	protected boolean createBond() {
		return StandInMeter.bond(device, true);
	}

	@Implementation
	@Override
	protected boolean removeBond() {
		return StandInMeter.bond(device, false);
	}
}
