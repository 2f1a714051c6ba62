package com.lorbevo.blue.ble;

import com.lorbevo.blue.obj.BaseIthermoDataObj;

/**
 * The BLE twin of ClassicMeterDataClass: holds the listener for the meter's data objects.
 */
public class BleMeterDataClass {
	private static BleMeterDataClass mymeterclass;
	private MeterDataCallback datacallback;

	public static synchronized BleMeterDataClass getInstance() {
		if (mymeterclass == null)
			mymeterclass = new BleMeterDataClass();
		return mymeterclass;
	}

	public interface MeterDataCallback {
		void onMeterData(BaseIthermoDataObj dataobj);
	}

	public void setOnDataCallback(MeterDataCallback callback) {
		this.datacallback = callback;
	}
}
