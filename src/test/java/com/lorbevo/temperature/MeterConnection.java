package com.lorbevo.temperature;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.lorbevo.blue.BlueLibClass;
import com.lorbevo.blue.BluetoothStateClass;
import com.lorbevo.blue.DeviceTypeClass;
import com.lorbevo.blue.obj.BaseIthermoDataObj;
import com.lorbevo.blue.obj.DataObjMode;
import com.lorbevo.temperature.service.BlueToolService;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInMeter;

/** Connects the stand-in meter as the home screen does, for the screens that read it. */
final class MeterConnection {

	private static volatile boolean reading;

	/** Searches with the app's BlueLibClass, then waits until the app's reader hears the meter. */
	static void connect(Application app, BlueLibClass lib, StandInMeter meter) throws Exception {
		reading = false;
		meter.comeInRange();
		lib.initBlueLib(app);
		lib.setBluetoothCallback(new BlueLibClass.BlueCallBack() {
			public void onInitState(boolean isInit) {
			}

			public void onDevices(BluetoothDevice device, DeviceTypeClass type) {
			}

			public void onConnectState(BluetoothStateClass state, String address) {
				if (state == BluetoothStateClass.connectSuccess) {
					BlueToolService.connFlag = true;
				}
			}

			public void onDataObject(BaseIthermoDataObj dataObj) {
			}

			public void onDataByteCallBack(byte[] data, DataObjMode mode) {
				reading = true;
			}

			public void onServiceInit(boolean resultStatus) {
			}

			public void onDeviceType(DeviceTypeClass deviceType) {
			}
		});
		lib.searchBlueDevice();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		await(() -> BlueToolService.getIsConnection());
		meter.sendReading(0f, 0f, 0f, 0f, false);
		await(() -> reading);
	}

	/** Runs the main looper (and its clock) until the condition holds: the link's threads report through it. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}
}
